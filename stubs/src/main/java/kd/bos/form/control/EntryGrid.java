// Stand-in for the platform host's (kd.bos) entry grid: selected rows (the first is the entry's
// focused row in the model), row click and hyperlink listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.bill.BillModel;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows) {
        selectRows = rows.clone();
        ((BillModel) getView().getModel()).setEntryCurrentRowIndex(getKey(), rows.length > 0 ? rows[0] : -1);
    }

    public void selectRows(int row, boolean clearOthers) {
        selectRows(new int[] {row});
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    /** The host's part of a user's click on a row: it is selected, then the listeners are told. */
    public void rowClick(int row) {
        selectRows(new int[] {row});
        RowClickEvent event = new RowClickEvent(this, row);
        new ArrayList<>(rowClickListeners).forEach(listener -> listener.entryRowClick(event));
    }

    /** The host's part of a user's click on a hyperlink cell. */
    public void hyperLinkClick(String fieldName, int row) {
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, row);
        new ArrayList<>(hyperLinkListeners).forEach(listener -> listener.hyperLinkClick(event));
    }
}
