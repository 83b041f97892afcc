// Stand-in for the master data app's (kd.bd.mpdm) base edit plug-in of operation plans: its
// toolbar opens the plan's order (the subclass's order bill type and name) and the order's stock
// bills (the subclass's stock bill type); a click on an operation row fills the panel (the head's
// "...1" fields) from the row and puts its index into row2, without change events.
package kd.bd.mpdm.formplugin.manufacturemodel;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TechnicsTplEditPlugin extends AbstractBillPlugIn implements RowClickEventListener {

    protected String getOrderBillType() {
        return null;
    }

    protected String getOrderBillName() {
        return null;
    }

    protected String getStockBillType() {
        return null;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("oprentryentity");
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        DynamicObject row = getModel().getEntryRowEntity("oprentryentity", evt.getRow());
        getModel().beginInit();
        for (IDataEntityProperty property : getModel().getDataEntityType().getProperties()) {
            String name = property.getName();
            String rowField = name.substring(0, name.length() - 1);
            if (name.endsWith("1") && row.getDataEntityType().findProperty(rowField) != null) {
                getModel().setValue(name, row.get(rowField));
            }
        }
        getModel().setValue("row2", evt.getRow());
        getModel().endInit();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        Object orderId = getModel().getValue("manufactureorderid");
        showLinked(getView(), evt.getItemKey(), orderId, getOrderBillType(), getOrderBillName(), getStockBillType());
    }

    /** "vieworder" shows the order bill, "viewstock" the list of the order's stock bills. */
    static void showLinked(IFormView view, String itemKey, Object orderId, String orderType, String orderName,
            String stockType) {
        if ("vieworder".equals(itemKey)) {
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(orderType);
            parameter.setPkId(orderId);
            parameter.setCaption(orderName);
            view.showForm(parameter);
        } else if ("viewstock".equals(itemKey)) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId("bos_list");
            parameter.setBillFormId(stockType);
            parameter.getListFilterParameter().getQFilters().add(new QFilter("orderid", "=", orderId));
            view.showForm(parameter);
        }
    }
}
