// Stand-in for the master data app's (kd.bd.mpdm) base edit plug-in of stock changes.
package kd.bd.mpdm.formplugin.stockchange;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class StockChangeTplEdit extends AbstractBillPlugIn implements RowClickEventListener {
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // TODO(stock issue): the template's row click handling.
    }

    public void showEntryDetial() {
        // TODO(stock issue): clear the entry panel.
    }
}
