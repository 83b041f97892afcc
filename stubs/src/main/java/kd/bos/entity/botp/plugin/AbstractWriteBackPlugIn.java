// Stand-in for the platform host's (kd.bos) base of write-back rule plug-ins: the context the
// engine sets (target type, operation, link item) and its events, all empty here.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeTrackEventArgs;
import kd.bos.entity.botp.plugin.args.FinishWriteBackEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.plugin.args.RollbackSaveEventArgs;

/**
 * Keeps the target type, operation type and current link item that setContext stores, for the
 * getters; every write-back event hook has an empty body, so a subclass acts only in the hooks it
 * overrides.
 */
public abstract class AbstractWriteBackPlugIn {
    private BillEntityType targetSubMainType;
    private String opType;
    private LinkSetItemElement currLinkSetItem;

    public void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSeltItem) {
        this.targetSubMainType = targetSubMainType;
        this.opType = opType;
        this.currLinkSetItem = linkSeltItem;
    }

    public BillEntityType getTargetSubMainType() {
        return targetSubMainType;
    }

    public String getOpType() {
        return opType;
    }

    public LinkSetItemElement getCurrLinkSetItem() {
        return currLinkSetItem;
    }

    public void preparePropertys(PreparePropertysEventArgs e) {
    }

    public void beforeTrack(BeforeTrackEventArgs e) {
    }

    public void beforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) {
    }

    public void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
    }

    public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
    }

    public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
    }

    public void afterReadSourceBill(AfterReadSourceBillEventArgs e) {
    }

    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
    }

    public void beforeExcessCheck(BeforeExcessCheckEventArgs e) {
    }

    public void afterExcessCheck(AfterExcessCheckEventArgs e) {
    }

    public void beforeCloseRow(BeforeCloseRowEventArgs e) {
    }

    public void afterCloseRow(AfterCloseRowEventArgs e) {
    }

    public void beforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {
    }

    public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
    }

    public void finishWriteBack(FinishWriteBackEventArgs e) {
    }

    public void rollbackSave(RollbackSaveEventArgs e) {
    }
}
