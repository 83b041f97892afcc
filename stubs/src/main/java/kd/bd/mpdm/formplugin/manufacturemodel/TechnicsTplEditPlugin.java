// Stand-in for the master data app's (kd.bd.mpdm) base edit plug-in of operation plans: its
// toolbar opens the plan's order (the subclass's order bill type and name) and the order's stock
// bills (the subclass's stock bill type).
package kd.bd.mpdm.formplugin.manufacturemodel;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TechnicsTplEditPlugin extends AbstractBillPlugIn {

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
