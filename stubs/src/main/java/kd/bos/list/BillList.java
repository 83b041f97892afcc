// Stand-in for the platform host's (kd.bos) bill list control: the bills of its entity that meet
// its filters (and the shown list's filters, use org and filter column defaults), the selected
// rows, and the binding listeners.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.host.FormMetadata;
import kd.bos.host.Store;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class BillList extends Control {
    private final String billFormId;
    private FilterParameter filterParameter = new FilterParameter();
    private final ListUserOption listUserOption = new ListUserOption();
    private final List<BeforeBindDataListener> bindListeners = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private List<DynamicObject> data = new ArrayList<>();
    private int refreshCount;

    public BillList(String key, IFormView view, String billFormId) {
        super(key, view);
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void addBeforeBindDataListener(BeforeBindDataListener listener) {
        bindListeners.add(listener);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The host's part of a user selecting rows of the list. */
    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public void clearSelection() {
        selectedRows = new ListSelectedRowCollection();
    }

    public void clearData() {
        data = new ArrayList<>();
    }

    public List<DynamicObject> getData() {
        return data;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public void refresh() {
        refreshCount++;
        load();
    }

    /** The list's first binding: the listeners are told, then the bills are read. */
    public void bindData() {
        BeforeBindDataEvent event = new BeforeBindDataEvent(this);
        new ArrayList<>(bindListeners).forEach(listener -> listener.beforeBindData(event));
        load();
    }

    private void load() {
        List<QFilter> filters = filterParameter.getAllFilters();
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
            filters.addAll(parameter.getListFilterParameter().getAllFilters());
            // base data (an entity with a create org) opened for a use org: what that org may use
            if (parameter.getUseOrgId() != null
                    && FormMetadata.get(billFormId).getEntityType().findProperty("createorg") != null) {
                filters.add(BaseDataServiceHelper.getBaseDataFilter(billFormId, parameter.getUseOrgId()));
            }
        }
        if (getView() instanceof ListView) {
            // a filter column's defaults (base data columns hold pks: "org.name" filters "org")
            for (FilterColumn column : ((ListView) getView()).getFilterColumns()) {
                if (!column.getDefaultValues().isEmpty()) {
                    filters.add(new QFilter(column.getFieldName().replaceAll("\\.(id|name|number)$", ""), "in",
                            column.getDefaultValues()));
                }
            }
        }
        data = Store.find(billFormId, filters.toArray(new QFilter[0]));
    }
}
