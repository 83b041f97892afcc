// Stand-in for the master data app's (kd.bd.mpdm) base list plug-in of operation plans.
package kd.bd.mpdm.formplugin.manufacturemodel;

import kd.bos.list.plugin.AbstractListPlugin;

public class TechnicsTplListPlugin extends AbstractListPlugin {
    // TODO(plans and reports issue): the template's own handling, which uses these three.

    protected String getOrderBillType() {
        return null;
    }

    protected String getOrderBillName() {
        return null;
    }

    protected String getStockBillType() {
        return null;
    }
}
