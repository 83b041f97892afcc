// Stand-in for the platform host's (kd.bos) parameter of a push (conversion) from the chosen
// source rows, from the source entity to the target. The getters and setters let it round-trip through JSON.
package kd.bos.entity.botp.runtime;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ConvertOpParameter {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private String sourceEntityNumber;
    private String targetEntityNumber;

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }
}
