// Stand-in for the platform host's (kd.bos) parameter of a push (conversion) from the chosen
// source rows. The getters and setters let it round-trip through JSON.
package kd.bos.entity.botp.runtime;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ConvertOpParameter {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }
}
