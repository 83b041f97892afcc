// Stand-in for the master data app's (kd.bd.mpdm) base edit plug-in of stock changes.
package kd.bd.mpdm.formplugin.stockchange;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class StockChangeTplEdit extends AbstractBillPlugIn implements RowClickEventListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("stockentry");
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // The template itself does nothing more on a row click; subclasses add their handling.
    }

    /** Clears the entry panel: the head's "...field" mirror fields of the stock row. */
    public void showEntryDetial() {
        for (IDataEntityProperty property : this.getModel().getDataEntityType().getProperties()) {
            if (!(property instanceof EntryProp) && property.getName().endsWith("field")) {
                this.getModel().setValue(property.getName(), null);
            }
        }
    }
}
