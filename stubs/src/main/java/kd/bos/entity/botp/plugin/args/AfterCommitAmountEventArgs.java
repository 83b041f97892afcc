// Stand-in for the platform host's (kd.bos) conversion / write-back plug-in event.
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRowId;

public class AfterCommitAmountEventArgs {
    private final DynamicObject targetActiveRow;
    private final BFRowId targetRowId;

    public AfterCommitAmountEventArgs(DynamicObject targetActiveRow, BFRowId targetRowId) {
        this.targetActiveRow = targetActiveRow;
        this.targetRowId = targetRowId;
    }

    public DynamicObject getTargetActiveRow() {
        return targetActiveRow;
    }

    public BFRowId getTargetRowId() {
        return targetRowId;
    }
}
