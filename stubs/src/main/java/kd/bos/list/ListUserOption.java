// Stand-in for the platform host's (kd.bos) user options of a bill list.
package kd.bos.list;

public class ListUserOption {
    private boolean mergeRow = true;

    public boolean isMergeRow() {
        return mergeRow;
    }

    public void setMergeRow(boolean mergeRow) {
        this.mergeRow = mergeRow;
    }
}
