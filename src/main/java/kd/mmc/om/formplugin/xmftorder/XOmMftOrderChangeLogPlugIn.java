/*
 * Bill plugin for the change log form that registers a click listener on the tbmain toolbar;
 * afterBindData only calls the base class.
 */
package kd.mmc.om.formplugin.xmftorder;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

public class XOmMftOrderChangeLogPlugIn extends AbstractBillPlugIn {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }
}
