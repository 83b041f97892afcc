// Stand-in for the master data app's (kd.bd.mpdm) base list plug-in of operation plans: its
// toolbar opens the selected plan's order and the order's stock bills, as the edit plug-in does.
package kd.bd.mpdm.formplugin.manufacturemodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TechnicsTplListPlugin extends AbstractListPlugin {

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
        ListSelectedRowCollection rows = getSelectedRows();
        if (rows.isEmpty()) {
            return;
        }
        DynamicObject plan = BusinessDataServiceHelper.loadSingle(rows.get(0).getPrimaryKeyValue(), getView().getEntityId());
        TechnicsTplEditPlugin.showLinked(getView(), evt.getItemKey(), plan.get("manufactureorderid"), getOrderBillType(),
            getOrderBillName(), getStockBillType());
    }
}
