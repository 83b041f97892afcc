// Stand-in for the platform host's (kd.bos) list view of a bill: the bill list "billlistap", the
// list plug-ins of the bill's metadata, filterContainerInit with the caller's filter columns, and
// operations on the selected bills.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {
    private final BillList billList;
    private List<FilterColumn> filterColumns = new ArrayList<>();

    public ListView(ListShowParameter showParameter) {
        super(showParameter, showParameter.getBillFormId(), true);
        billList = new BillList("billlistap", this, showParameter.getBillFormId());
        addControl(billList);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    protected void beforeLoadData() {
        FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
        getPlugins().stream().filter(p -> p instanceof AbstractListPlugin)
                .forEach(p -> ((AbstractListPlugin) p).filterContainerInit(args));
    }

    @Override
    protected void loadData() {
        getModel().createNewData();
    }

    @Override
    protected void runOperation(String operateKey) {
        if ("refresh".equals(operateKey)) {
            billList.refresh();
            return;
        }
        for (ListSelectedRow row : billList.getSelectedRows()) {
            DynamicObject bill = Store.load(getBillFormId(), row.getPrimaryKeyValue());
            if (bill != null) {
                Host.runOperation(bill, operateKey);
            }
        }
    }

    // ---- host-side calls ----

    /** The common filter columns (with their defaults) the list's filter panel starts with. */
    public void setFilterColumns(List<FilterColumn> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public void selectListRows(ListSelectedRow... rows) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        java.util.Collections.addAll(selected, rows);
        billList.setSelectedRows(selected);
    }
}
