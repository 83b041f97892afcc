package kd.mmc.om.formplugin.processreport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.manuftech.bean.ManuFetchEntryBean;
import kd.bd.mpdm.common.manuftech.bean.ManuFetchEntryBeanUtils;
import kd.bd.mpdm.common.manuftech.utils.ChangeEntryStartOrCompletionTimeUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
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
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.om.common.manuftech.utils.ChangeTechnicsBillEntryStatus;
import kd.mmc.om.common.utils.MftGenStocksUtils;

import org.apache.commons.lang3.StringUtils;

public class OMProcessReportBackWrite extends AbstractWriteBackPlugIn {

    private static final Log logger = LogFactory.getLog(OMProcessReportBackWrite.class);
    private static final String OM_MFTORDER = "om_mftorder";
    private static final String OM_MFTSTOCK = "om_mftstock";

    /**
     * Target bills collected by afterCommitAmount and consumed by afterSaveSourceBill, keyed by
     * bill id, so a bill reached through several rows is stored once and the last put wins. The
     * map is an instance field and is never cleared here, so entries stay for as long as this
     * plugin instance is reused.
     */
    private Map<String, DynamicObject> tarMap = new HashMap<>();

    /**
     * Retrieve the relational item of current handling.
     */
    @Override
    public LinkSetItemElement getCurrLinkSetItem() {
        return super.getCurrLinkSetItem();
    }

    /**
     * Retrieve operate type of current handling.
     */
    @Override
    public String getOpType() {
        return super.getOpType();
    }

    /**
     * Retrieve the target sub main type.
     */
    @Override
    public BillEntityType getTargetSubMainType() {
        return super.getTargetSubMainType();
    }

    /**
     * Configure context of current handling.
     */
    @Override
    public void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSeltItem) {
        super.setContext(targetSubMainType, opType, linkSeltItem);
    }

    /**
     * Configure the fields which need to be handled.
     */
    @Override
    public void preparePropertys(PreparePropertysEventArgs e) {
        // Adding these keys makes the write-back engine load them on target rows, so
        // afterCommitAmount can read them from the active row's parent.
        super.preparePropertys(e);
        e.getFieldKeys().add("completqty2");
        e.getFieldKeys().add("manufactureentryid");
        e.getFieldKeys().add("oprentryid");
        e.getFieldKeys().add("srcorderid2");
        e.getFieldKeys().add("srcorderentryid2");
        e.getFieldKeys().add("repactualbegintime");
        e.getFieldKeys().add("repactualfinishtime");
    }

    /**
     * Trigger before tracking.
     */
    @Override
    public void beforeTrack(BeforeTrackEventArgs e) {
        super.beforeTrack(e);
    }

    /**
     * Trigger before creates relations row.
     */
    @Override
    public void beforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) {
        super.beforeCreateArticulationRow(e);
    }

    /**
     * Trigger before performs write back rule.
     */
    @Override
    public void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
        super.beforeExecWriteBackRule(e);
    }

    /**
     * Trigger after calculates all write value.
     */
    @Override
    public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
        super.afterCalcWriteValue(e);
    }

    /**
     * Trigger before reading source bills.
     */
    @Override
    public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
        super.beforeReadSourceBill(e);
    }

    /**
     * Trigger after reading source bills.
     */
    @Override
    public void afterReadSourceBill(AfterReadSourceBillEventArgs e) {
        super.afterReadSourceBill(e);
    }

    /**
     * Trigger after commit writer back amounts.
     */
    @Override
    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
        super.afterCommitAmount(e);
        DynamicObject activeRow = e.getTargetActiveRow();
        String opType = this.getOpType();
        // For every operation except delete, the in-memory parent bill of the active target row is
        // kept as it is.
        if (!"delete".equalsIgnoreCase(opType)) {
            DynamicObject parent = (DynamicObject) activeRow.getParent();
            tarMap.put(parent.getString("id"), parent);
        } else {
            // On delete, the bill is loaded again by its id with an explicit column list instead
            // of being taken from the active row's parent.
            Long billId = e.getTargetRowId().getBillId();
            QFilter billqf = new QFilter("id", "in", billId);
            // These columns must cover every field read later in afterSaveSourceBill,
            // rewriteOtherProductInfo and calUserQty. A field left out of this list is missing on
            // the delete path.
            String selectColumn = "id,reportdate,manufactureentryid,mroorderentryid,oprentryid,completbaseqty,ischargeoff,srcorderid2,srcorderentryid2,completqty2,qualifyqty2,receiveqty2,workwasteqty2,scrapqty2,junkqty2,repairqty2,reworkqty2,repactualbegintime,repactualfinishtime";
            tarMap.put(billId.toString(), BusinessDataServiceHelper.loadSingle("om_processreport", selectColumn, new QFilter[] {billqf}));
        }
    }

    /**
     * Trigger before performs excess checks.
     */
    @Override
    public void beforeExcessCheck(BeforeExcessCheckEventArgs e) {
        super.beforeExcessCheck(e);
    }

    /**
     * Trigger after performs excess checks.
     */
    @Override
    public void afterExcessCheck(AfterExcessCheckEventArgs e) {
        super.afterExcessCheck(e);
    }

    /**
     * Trigger before performs close line.
     */
    @Override
    public void beforeCloseRow(BeforeCloseRowEventArgs e) {
        super.beforeCloseRow(e);
    }

    /**
     * Trigger after performs close line.
     */
    @Override
    public void afterCloseRow(AfterCloseRowEventArgs e) {
        super.afterCloseRow(e);
    }

    /**
     * Trigger before save source bills.
     */
    @Override
    public void beforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {
        super.beforeSaveSourceBill(e);
    }

    /**
     * Trigger after save source bills.
     */
    @Override
    public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
        super.afterSaveSourceBill(e);
        // Collects one time-range bean for each summary entry that has an operation entry id,
        // across all collected bills.
        List<ManuFetchEntryBean> list = new ArrayList<>(10);
        tarMap.forEach((k, v) -> {
            DynamicObjectCollection sumentitys = v.getDynamicObjectCollection("sumentry");
            for (DynamicObject obj : sumentitys) {
                // Entries with a blank operation id add no time range. They are still visited in
                // the second pass below.
                if (StringUtils.isNotBlank(obj.getString("oprentryid"))) {
                    DynamicObjectCollection dynamicObjectCollection = obj.getDynamicObjectCollection("repsubentryentity");
                    // Obtain the time range value of the subform of the process report
                    Optional<DynamicObject> min = dynamicObjectCollection.stream().min(Comparator.comparing(x -> x.getDate("repactualbegintime")));
                    Optional<DynamicObject> max = dynamicObjectCollection.stream().max(Comparator.comparing(x -> x.getDate("repactualfinishtime")));
                    // Construct the time range value of the process route operation	and form a collection
                    list.add(ManuFetchEntryBeanUtils.buildBean(obj.getLong("oprentryid"), min, max, v.getDate("reportdate")));
                }
            }
        });
        // Several reports, or several entries, can point to the same operation entry, so their
        // ranges are merged per operation id.
        Map<Long, List<ManuFetchEntryBean>> map = list.stream().collect(Collectors.groupingBy(ManuFetchEntryBean::getOprEntry));
        Map<Long, ManuFetchEntryBean> dateMap = new HashMap<>(16);
        map.forEach((k, v) -> {
            // The maximum value among all the maximum values of the starting time and ending time appears
            ManuFetchEntryBean max = v.stream().max(Comparator.comparing(ManuFetchEntryBean::getMax)).orElseGet(ManuFetchEntryBean::new);
            // Obtain the earliest one among all the minimum values of the starting time and ending time
            ManuFetchEntryBean min = v.stream().min(Comparator.comparing(ManuFetchEntryBean::getMin)).orElseGet(ManuFetchEntryBean::new);
            ManuFetchEntryBean bean = new ManuFetchEntryBean();
            bean.setOprEntry(k);
            bean.setMin(min.getMin());
            bean.setMax(max.getMax());
            dateMap.put(k, bean);
        });
        // Second pass over the same bills: write back the order quantities, then the operation
        // status and times, then the stock quantities.
        tarMap.forEach((k, v) -> {
            DynamicObjectCollection sumentitys = v.getDynamicObjectCollection("sumentry");
            for (DynamicObject obj : sumentitys) {
                DynamicObjectCollection otherProductEntity = obj.getDynamicObjectCollection("otherproductentity");
                for (DynamicObject otherEntry : otherProductEntity) {
                    // The operation type is lower-cased here because rewriteOtherProductInfo
                    // compares it case-sensitively.
                    rewriteOtherProductInfo(otherEntry, this.getOpType().toLowerCase());
                }
                // Process route operation entry id
                Long entryPkvalue = StringUtils.isBlank(obj.getString("oprentryid")) ? null : Long.valueOf(obj.getString("oprentryid"));
                if (entryPkvalue != null) {
                    // Only the id is fetched to find the bill that owns the operation entry.
                    DynamicObject manftech = BusinessDataServiceHelper
                        .loadSingle("om_mfttechnics", "id",
                            new QFilter[] {new QFilter("oprentryentity.id", "=", entryPkvalue)});
                    // Reload the full bill, since the id-only load has no entry collection to
                    // update.
                    manftech = BusinessDataServiceHelper.loadSingle(manftech.getPkValue(), "om_mfttechnics");
                    DynamicObjectCollection manftechEntrys = manftech.getDynamicObjectCollection("oprentryentity");
                    for (DynamicObject manftechentry : manftechEntrys) {
                        // Operation entries are matched by comparing primary keys as strings, so
                        // Long and String keys compare equal.
                        if (manftechentry.getPkValue().toString().equals(entryPkvalue.toString())) {
                            ManuFetchEntryBean manuFetchEntryBean = dateMap.get(entryPkvalue);
                            // On audit, update the operation line status according to the confirmed operation status
                            if ("audit".equalsIgnoreCase(this.getOpType())) {
                                // 1,If the status is started: if the accumulated qualified (qualified + accepted) quantity of the operation line does not reach the planned quantity, it will remain started. If greater than or equal to the planned quantity, it will change to completed
                                if (kd.bos.dataentity.utils.StringUtils.equals("10070", obj.getString("confirmoprstatus"))) {
                                    // Accumulated qualified and received quantity of operation line >= planned quantity of operation line
                                    if (manftechentry.getBigDecimal("oprqty")
                                        .compareTo(manftechentry.getBigDecimal("oprtotalqualifiedqty").add(manftechentry.getBigDecimal("oprtotalreceiveqty"))) <= 0) {
                                        // Set "Actual start time" and "Actual completion time"
                                        ChangeEntryStartOrCompletionTimeUtil.changeEntryStartOrCompletionTimeToFinish(manftechentry, manuFetchEntryBean.getMin(),
                                            manuFetchEntryBean.getMax());
                                        ChangeTechnicsBillEntryStatus.changeEntryStatus("F", false, "row_finish", entryPkvalue, manftech, manftechEntrys);
                                    } else {// Set "Actual start time"
                                        ChangeEntryStartOrCompletionTimeUtil.changeEntryStartOrCompletionTimeToStart(manftechentry, manuFetchEntryBean.getMin());
                                        ChangeTechnicsBillEntryStatus.changeEntryStatus("E", false, "row_start", entryPkvalue, manftech, manftechEntrys);
                                    }
                                } else if (kd.bos.dataentity.utils.StringUtils.equals("10080", obj.getString("confirmoprstatus"))) {
                                    // 2,If the confirmed status is completed, change the operation line to the completed status.
                                    ChangeEntryStartOrCompletionTimeUtil.changeEntryStartOrCompletionTimeToFinish(manftechentry, manuFetchEntryBean.getMin(),
                                        manuFetchEntryBean.getMax());
                                    ChangeTechnicsBillEntryStatus.changeEntryStatus("F", false, "row_finish", entryPkvalue, manftech, manftechEntrys);
                                }
                            } else if ("unaudit".equalsIgnoreCase(this.getOpType())) {
                                // Accumulated qualified quantity of operation line < planned quantity: clear the actual completion time and reset the status
                                if (manftechentry.getBigDecimal("oprqty").compareTo(manftechentry.getBigDecimal("oprtotalqualifiedqty")) > 0) {
                                    // 清空实际完成时间
                                    manftechentry.set("actualcompletiontime", null);
                                    ChangeTechnicsBillEntryStatus.changeEntryStatus("E", false, "row_unstart", entryPkvalue, manftech, manftechEntrys);
                                }
                            }
                        }
                    }
                }
            }
            // Recalculate the usage and work-in-progress quantity of the related material entries
            this.calUserQty(v, this.getOpType().toLowerCase());
        });

    }

    /**
     * Trigger after the write back finishes.
     */
    @Override
    public void finishWriteBack(FinishWriteBackEventArgs e) {
        super.finishWriteBack(e);
    }

    /**
     * Trigger after failure.
     */
    @Override
    public void rollbackSave(RollbackSaveEventArgs e) {
        super.rollbackSave(e);
    }

    /**
     * Write the quantities of an other product entry back to the source order entry according to the operation.
     */
    private void rewriteOtherProductInfo(DynamicObject otherentry, String option) {

        String srcorderid = otherentry.getString("srcorderid2");
        String srcorderentryid = otherentry.getString("srcorderentryid2");
        // Entries with no source order or order entry are skipped. A blank order id also skips the
        // entry; a blank entry id only fails to match below.
        if (srcorderid == null || srcorderentryid == null || srcorderid.trim().isEmpty()) {
            return;
        }
        DynamicObject mftorder = BusinessDataServiceHelper.loadSingle(srcorderid, OM_MFTORDER);
        DynamicObjectCollection orderentrys = mftorder.getDynamicObjectCollection("treeentryentity");
        for (DynamicObject ordentry : orderentrys) {
            if (ordentry.getPkValue().toString().equals(srcorderentryid)) {
                // Audit and unaudit mirror each other field by field, so auditing and then
                // unauditing the same report restores every total. Both branches must change
                // together.
                if ("audit".equals(option)) {
                    // Entry qualified quantity + = combination process entry report qualified quantity
                    ordentry.set("qualifiedqty", ordentry.getBigDecimal("qualifiedqty").add(otherentry.getBigDecimal("qualifyqty2")));
                    // Work waste quantity +
                    ordentry.set("workwasteqty", ordentry.getBigDecimal("workwasteqty").add(otherentry.getBigDecimal("workwasteqty2")));
                    // Material cost quantity + scrap quantity
                    ordentry.set("mtlcostqty", ordentry.getBigDecimal("mtlcostqty").add(otherentry.getBigDecimal("scrapqty2")));
                    // Accepted quantity + = combination process entry receipt quantity
                    ordentry.set("acceptqty", ordentry.getBigDecimal("acceptqty").add(otherentry.getBigDecimal("receiveqty2")));
                    // 报废品质量累计+,JUNKQTY2累计到 报废总量里 ，
                    ordentry.set("scrapqty", ordentry.getBigDecimal("scrapqty").add(otherentry.getBigDecimal("junkqty2")));
                    // Repairing products quality accumulating +,REPAIRQTY2 accumulates into the total of repair quantity
                    ordentry.set("repairqty", ordentry.getBigDecimal("repairqty").add(otherentry.getBigDecimal("repairqty2")));
                    // Rework products quality accumulative +,REWORKQTY2 accumulates into total quantity of rework product
                    ordentry.set("reworkqty", ordentry.getBigDecimal("reworkqty").add(otherentry.getBigDecimal("reworkqty2")));
                    // HAS BEEN REPORTED +    COMPLETQTY2
                    ordentry.set("reportqty", ordentry.getBigDecimal("reportqty").add(otherentry.getBigDecimal("completqty2")));
                } else if ("unaudit".equals(option)) {
                    // Revoke, deduct the qualified quantity
                    ordentry.set("qualifiedqty", ordentry.getBigDecimal("qualifiedqty").subtract(otherentry.getBigDecimal("qualifyqty2")));
                    // 累减
                    ordentry.set("workwasteqty", ordentry.getBigDecimal("workwasteqty").subtract(otherentry.getBigDecimal("workwasteqty2")));
                    // Material cost quantity deduction
                    ordentry.set("mtlcostqty", ordentry.getBigDecimal("mtlcostqty").subtract(otherentry.getBigDecimal("scrapqty2")));
                    //ACCEPTED quantity deductions
                    ordentry.set("acceptqty", ordentry.getBigDecimal("acceptqty").subtract(otherentry.getBigDecimal("receiveqty2")));
                    // 报废品质量累减
                    ordentry.set("scrapqty", ordentry.getBigDecimal("scrapqty").subtract(otherentry.getBigDecimal("junkqty2")));
                    // 维修品质量累减
                    ordentry.set("repairqty", ordentry.getBigDecimal("repairqty").subtract(otherentry.getBigDecimal("repairqty2")));
                    // 返工品质量累减
                    ordentry.set("reworkqty", ordentry.getBigDecimal("reworkqty").subtract(otherentry.getBigDecimal("reworkqty2")));
                    // Reported quantity deduction
                    ordentry.set("reportqty", ordentry.getBigDecimal("reportqty").subtract(otherentry.getBigDecimal("completqty2")));
                } else if ("save".equals(option) || "draft".equals(option)) {
                    // 累加rptqty
                    ordentry.set("rptqty", ordentry.getBigDecimal("rptqty").add(otherentry.getBigDecimal("completqty2")));
                } else if ("delete".equals(option)) {
                    // 累减rptqty
                    ordentry.set("rptqty", ordentry.getBigDecimal("rptqty").subtract(otherentry.getBigDecimal("completqty2")));
                }
                // The order is saved as soon as the matching entry is updated, once per
                // other-product entry.
                SaveServiceHelper.save(new DynamicObject[] {mftorder});
            }
        }
    }

    // 更改生产订单物料分录wipqty
    private void calUserQty(DynamicObject bill, String operateKey) {
        // Check the summary entries of the process report one by one
        for (DynamicObject sumentry : bill.getDynamicObjectCollection("sumentry")) {
            // The operation id and the manufacture entry are read for every summary entry. A
            // summary entry without a manufacture entry object fails here; one with a blank
            // operation id is skipped by the null check below.
            Long oprEntryId = StringUtils.isBlank(sumentry.getString("oprentryid")) ? null : sumentry.getLong("oprentryid");
            Long orderEntryId = sumentry.getDynamicObject("manufactureentryid").getLong("id");
            if (oprEntryId != null) {
                DynamicObject manftech = BusinessDataServiceHelper
                    .loadSingle("om_mfttechnics", "id",
                        new QFilter[] {new QFilter("oprentryentity.id", "=", oprEntryId)});
                manftech = BusinessDataServiceHelper.loadSingle(manftech.getPkValue(), "om_mfttechnics");
                // Stock is recalculated only when the technics transaction type has deduction "B".
                // Otherwise this summary entry is skipped and the later ones are still processed.
                if ((!"B".equals(manftech.getDynamicObject("transactiontype").get("deduction")))) {
                    continue;
                }
                // Both filters apply together: stock bills of this order and this order entry
                // only.
                QFilter[] qFilter = new QFilter[2];
                qFilter[0] = new QFilter("orderid", "=", manftech.get("manufactureorderid"));
                qFilter[1] = new QFilter("orderentryid", "=", orderEntryId);
                // Query the stock bills of the order entry
                DynamicObjectCollection stock = QueryServiceHelper.query(OM_MFTSTOCK, "id", qFilter);
                // Each stock bill is loaded in full and saved separately after its entries are
                // recalculated.
                for (DynamicObject object : stock) {
                    DynamicObject omMftStock = BusinessDataServiceHelper.loadSingle(object.get(0), OM_MFTSTOCK);
                    DynamicObjectCollection manftechEntrys = manftech.getDynamicObjectCollection("oprentryentity");
                    for (DynamicObject manftechentry : manftechEntrys) {
                        // The stock entries are recalculated only when the summary entry's
                        // operation is present on the technics bill.
                        if (manftechentry.getPkValue().toString().equals(oprEntryId.toString())) {
                            DynamicObjectCollection stockentry = omMftStock.getDynamicObjectCollection("stockentry");
                            for (DynamicObject dynamicObject : stockentry) {
                                // obtain the input quantity of material
                                BigDecimal actissueQty = dynamicObject.getBigDecimal("actissueqty");
                                // obtain the rejected quantity of material
                                BigDecimal rejectedQty = dynamicObject.getBigDecimal("rejectedqty");
                                // Feeding材料数量
                                BigDecimal feedingQty = dynamicObject.getBigDecimal("feedingqty");
                                // usage quantity is only calculated when negative is not allowed
                                boolean isCanNegative = dynamicObject.getBoolean("iscannegative");
                                // Usage stays zero when the entry allows negative stock, so wip is
                                // then input − rejected + feeding.
                                BigDecimal useQty = BigDecimal.ZERO;
                                if (!isCanNegative) {
                                    useQty = changeStockWipqty(dynamicObject, orderEntryId);
                                }
                                // Usage is written before the branch, so for save, draft or delete
                                // it is stored while wip is left unchanged.
                                dynamicObject.set("useqty", useQty);
                                if ("audit".equals(operateKey)) {
                                    // wip quantity = input quantity - rejected quantity + feeding quantity - usage quantity
                                    dynamicObject.set("wipqty", actissueQty.subtract(rejectedQty).add(feedingQty).subtract(useQty));
                                } else if ("unaudit".equals(operateKey)) {
                                    // Reset the usage quantity to 0 and recalculate the wip quantity
                                    dynamicObject.set("useqty", BigDecimal.ZERO);
                                    // Unaudit drops usage entirely, so the same figures give wip
                                    // 100 − 5 + 10 = 105.
                                    dynamicObject.set("wipqty", actissueQty.subtract(rejectedQty).add(feedingQty).add(BigDecimal.ZERO));
                                }
                            }
                        }
                    }
                    // Saved once per stock bill, after all its entries are recalculated.
                    SaveServiceHelper.save(new DynamicObject[] {omMftStock});
                }
            }
        }
    }

    /*
     * 增加调用公共函数调整主材的wipqty
     */
    private BigDecimal changeStockWipqty(DynamicObject stockEntry, Long orderEntryId) {
        try {
            return MftGenStocksUtils.aculUseQtyC(stockEntry, orderEntryId);
        } catch (Exception ex) {
            // The cause is kept in the KDException. When the message is null, the exception's
            // toString is used, so the error text is never null.
            throw new KDException(ex, new ErrorCode("OmServiceOrderCloseOpAction", (ex.getMessage() != null) ? ex.getMessage() : ex.toString()), new Object[0]);
        }

    }

}
