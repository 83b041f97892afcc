// Stand-in for the platform host's (kd.bos) tree entry grid.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class TreeEntryGrid extends EntryGrid {
    private boolean collapse = true;

    public TreeEntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
