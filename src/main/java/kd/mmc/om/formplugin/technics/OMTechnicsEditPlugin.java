/*
 * Edit-form plugin for an outsourcing process-route bill. It gives the template base class the
 * outsourcing order type, order name and stock bill type, and keeps the operation quantity totals
 * consistent on initialization bills. On an init bill, a change to one of eight header input
 * quantities (suffix 1) goes through propertyChanged to calculateQty. calculateQty derives the
 * report and defect totals, copies everything into the operation row given by "row2", and writes
 * the base quantities from OMTechnicsHelper to both the header and the row. After an import,
 * afterImportData rejects non-init bills and runs the same arithmetic on every operation row
 * through calculateQtyAfterImport. Both paths share the page-cache "flag": it is "1" while values
 * are being written and "0" once writing is done.
 */
package kd.mmc.om.formplugin.technics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.formplugin.manufacturemodel.TechnicsTplEditPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.mmc.om.business.technics.OMTechnicsHelper;
import kd.mmc.om.common.utils.OMBigDecimaUtil;

/**
 * 编辑
 */
public class OMTechnicsEditPlugin extends TechnicsTplEditPlugin {

    /**
     * 获取委外工单单据类型
     */
    protected String getOrderBillType() {
        return "om_mftorder";
    }

    /**
     * 获取委外工单单据名称
     */
    protected String getOrderBillName() {
        // The caption is loaded by resource key OMTechnicsEditPlugin_0 in the mmc-om-formplugin
        // project, and the Chinese text is the default.
        return ResManager.loadKDString("委外工单", "OMTechnicsEditPlugin_0", "mmc-om-formplugin", new Object[0]);
    }

    /**
     * 获取委外入库单据类型
     */
    protected String getStockBillType() {
        return "om_mftstock";
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // The skip-no-field switch is set on every close, whatever the bill's state or data.
        e.setSkipNoField(true);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The parent's handling runs for every field first, and only the init-bill logic below is
        // gated.
        super.propertyChanged(e);
        Object isinitbill = this.getModel().getValue("isinitbill");
        // The value is parsed from its string form, so Boolean.TRUE or "true" passes and null or
        // "false" returns here; non-init bills never reach the recalculation.
        if (isinitbill == null || !Boolean.parseBoolean(isinitbill.toString())) {
            return;
        }
        initBillPropertyChanged(e);

    }

    /**
     * Only the eight header input quantities trigger recalculation. Fields that calculateQty
     * itself writes, such as pushreportqty1 or oprtotaljunkqty1, fall to the default branch, so
     * their change events do nothing here.
     */
    private void initBillPropertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        switch (name) {
            case "oprtotalinqty1":
            case "oprtotaloutqty1":
            case "oprtotalqualifiedqty1":
            case "oprtotalreceiveqty1":
            case "oprtotalwasteqty1":
            case "oprtotalmaterialqty1":
            case "oprtotalreworkqty1":
            case "oprrepairedqty1":
                calculateQty();
                break;
            default:
                break;
        }
    }

    /**
     * 累积汇报数量
     */
    private void calculateQty() {
        // 当前点击的分录索引
        int entryIndex = (int) this.getModel().getValue("row2");
        // A negative "row2" means no operation row is targeted, so neither the header nor any row
        // is written.
        if (entryIndex < 0) {
            return;
        }
        // 防重复触发逻辑
        if ("1".equals(this.getPageCache().get("flag"))) {
            // A "1" means a recalculation on this page is already writing values, so any nested
            // call that reaches here returns without touching the model.
            return;
        }

        // All ten inputs are read before the flag is set and before any write, so every sum below
        // uses the values as they stood when the event fired.
        BigDecimal oprtotalinqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("oprtotalinqty1"));
        BigDecimal oprtotaloutqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("oprtotaloutqty1"));
        BigDecimal oprtotalqualifiedqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("oprtotalqualifiedqty1"));
        BigDecimal oprtotalreceiveqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("oprtotalreceiveqty1"));
        BigDecimal oprtotalwasteqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("oprtotalwasteqty1"));
        BigDecimal oprtotalmaterialqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("oprtotalmaterialqty1"));
        BigDecimal oprtotalreworkqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("oprtotalreworkqty1"));
        BigDecimal oprrepairedqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("oprrepairedqty1"));
        BigDecimal pushreworkreportqty1 =
            OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("pushreworkreportqty1"));
        BigDecimal reworkreportqty1 = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("reworkreportqty1"));

        // 防止触发property事件导致的递归
        this.getPageCache().put("flag", "1");

        // 计算入库汇报数量
        BigDecimal pushreportqty1 = oprtotalqualifiedqty1.add(oprtotalreceiveqty1).add(oprtotalwasteqty1)
            .add(oprtotalmaterialqty1).add(oprtotalreworkqty1).add(oprrepairedqty1);
        this.getModel().setValue("pushreportqty1", pushreportqty1);

        // 计算合计汇报数量
        BigDecimal oprtotalreportqty1 = oprtotalqualifiedqty1.add(oprtotalreceiveqty1).add(oprtotalwasteqty1)
            .add(oprtotalmaterialqty1).add(oprtotalreworkqty1).add(oprrepairedqty1);
        this.getModel().setValue("oprtotalreportqty1", oprtotalreportqty1);

        // 计算累积不良数量
        BigDecimal oprtotaljunkqty1 = oprtotalmaterialqty1.add(oprtotalwasteqty1);
        this.getModel().setValue("oprtotaljunkqty1", oprtotaljunkqty1);

        // 回写当前分录
        this.getModel().setValue("oprtotalinqty", oprtotalinqty1, entryIndex);
        this.getModel().setValue("oprtotaloutqty", oprtotaloutqty1, entryIndex);
        this.getModel().setValue("oprtotalqualifiedqty", oprtotalqualifiedqty1, entryIndex);
        this.getModel().setValue("oprtotalreceiveqty", oprtotalreceiveqty1, entryIndex);
        this.getModel().setValue("oprtotalwasteqty", oprtotalwasteqty1, entryIndex);
        this.getModel().setValue("oprtotalmaterialqty", oprtotalmaterialqty1, entryIndex);
        this.getModel().setValue("oprtotalreworkqty", oprtotalreworkqty1, entryIndex);
        this.getModel().setValue("oprrepairedqty", oprrepairedqty1, entryIndex);
        this.getModel().setValue("pushreportqty", pushreportqty1, entryIndex);
        this.getModel().setValue("oprtotalreportqty", oprtotalreportqty1, entryIndex);
        this.getModel().setValue("oprtotaljunkqty", oprtotaljunkqty1, entryIndex);

        // 获取工艺路线工序转换关系
        DynamicObject manTechnicsInfo = this.getModel().getDataEntity();// 获取工艺路线单
        // The conversion map is built once, from the whole bill and the targeted operation row,
        // and is reused for every base-quantity conversion that follows.
        DynamicObject oprEntryInfo = this.getModel().getEntryRowEntity("oprentryentity", entryIndex);

        Map<String, Object> manftechMap = OMTechnicsHelper.getManftechMap(manTechnicsInfo, oprEntryInfo);

        // Each base quantity is written twice: to the header field with suffix 1 and to the
        // unsuffixed field of the same operation row.
        BigDecimal oprtotalinbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalinqty1);// 入库数量
        this.getModel().setValue("oprtotalinbaseqty1", oprtotalinbaseqty1);
        this.getModel().setValue("oprtotalinbaseqty", oprtotalinbaseqty1, entryIndex);

        BigDecimal oprtotaloutbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotaloutqty1);// 出库数量
        this.getModel().setValue("oprtotaloutbaseqty1", oprtotaloutbaseqty1);
        this.getModel().setValue("oprtotaloutbaseqty", oprtotaloutbaseqty1, entryIndex);

        BigDecimal pushreportbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, pushreportqty1);// 入库汇报数量
        this.getModel().setValue("pushreportbaseqty1", pushreportbaseqty1);
        this.getModel().setValue("pushreportbaseqty", pushreportbaseqty1, entryIndex);

        BigDecimal pushreworkreportbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, pushreworkreportqty1);// 入库返工汇报数量
        this.getModel().setValue("pushreworkreportbaseqty1", pushreworkreportbaseqty1);
        this.getModel().setValue("pushreworkreportbaseqty", pushreworkreportbaseqty1, entryIndex);

        BigDecimal oprtotalreportbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalreportqty1);// 合计汇报数量
        this.getModel().setValue("oprtotalreportbaseqty1", oprtotalreportbaseqty1);
        this.getModel().setValue("oprtotalreportbaseqty", oprtotalreportbaseqty1, entryIndex);

        BigDecimal reworkreportbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, reworkreportqty1);// 累积返工汇报
        this.getModel().setValue("reworkreportbaseqty1", reworkreportbaseqty1);
        this.getModel().setValue("reworkreportbaseqty", reworkreportbaseqty1, entryIndex);

        BigDecimal oprtotalqualifiedbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalqualifiedqty1);// 累积合格数量
        this.getModel().setValue("oprtotalqualifiedbaseqty1", oprtotalqualifiedbaseqty1);
        this.getModel().setValue("oprtotalqualifiedbaseqty", oprtotalqualifiedbaseqty1, entryIndex);

        BigDecimal oprtotalreceivebaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalreceiveqty1);// 累积报废数量
        this.getModel().setValue("oprtotalreceivebaseqty1", oprtotalreceivebaseqty1);
        this.getModel().setValue("oprtotalreceivebaseqty", oprtotalreceivebaseqty1, entryIndex);

        BigDecimal oprtotalwastebaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalwasteqty1);// 累积次品数量
        this.getModel().setValue("oprtotalwastebaseqty1", oprtotalwastebaseqty1);
        this.getModel().setValue("oprtotalwastebaseqty", oprtotalwastebaseqty1, entryIndex);

        BigDecimal oprtotalmaterialbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalmaterialqty1);// 累积领料不良数量
        this.getModel().setValue("oprtotalmaterialbaseqty1", oprtotalmaterialbaseqty1);
        this.getModel().setValue("oprtotalmaterialbaseqty", oprtotalmaterialbaseqty1, entryIndex);

        BigDecimal oprtotaljunkbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotaljunkqty1);// 累积不良数量
        this.getModel().setValue("oprtotaljunkbaseqty1", oprtotaljunkbaseqty1);
        this.getModel().setValue("oprtotaljunkbaseqty", oprtotaljunkbaseqty1, entryIndex);

        BigDecimal oprtotalreworkbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalreworkqty1);// 累积返工数量
        this.getModel().setValue("oprtotalreworkbaseqty1", oprtotalreworkbaseqty1);
        this.getModel().setValue("oprtotalreworkbaseqty", oprtotalreworkbaseqty1, entryIndex);

        // Resetting to "0" lets the next user edit on this page recalculate again.
        this.getPageCache().put("flag", "0");
    }

    /**
     * 数据导入后事件
     */
    @Override
    public void afterImportData(ImportDataEventArgs e) {
        // The parent's import handling runs before the init-bill check.
        super.afterImportData(e);

        IDataModel model = this.getModel();
        StringBuilder err = new StringBuilder();

        // 校验1: 工艺路线单为非初始化单据，不允许引入；
        DynamicObject dataEntity = model.getDataEntity();
        // Import is only allowed into an init bill; any other bill gets a single cancel message
        // and no row is recalculated.
        boolean isinitbill = dataEntity.getBoolean("isinitbill");
        if (!isinitbill) {
            err.append(ResManager.loadKDString("系统中单据为非初始化单据，不允许引入", "OMTechnicsEditPlugin_1",
                "mmc-om-formplugin", new Object[0]));
            // The event is cancelled and the localized message is attached; the return then skips
            // the per-row loop.
            e.setCancel(true);

            List<String> errors = new ArrayList<>(2);
            errors.add(err.toString());
            e.setCancelMessages(0, 0, errors);

            return;
        }

        // Every operation row is recalculated in order; an empty collection leaves the bill
        // unchanged.
        DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("oprentryentity");
        for (DynamicObject entry : entryColl) {
            // 导入后的，手动计算导入数据的数量
            calculateQtyAfterImport(entry);
        }
    }

    /**
     * This is the row-level variant of calculateQty. It reads the unsuffixed fields of the given
     * row and writes its results with entry.set on the data object instead of model.setValue. It
     * touches no header suffix-1 field.
     */
    private void calculateQtyAfterImport(DynamicObject entry) {
        if ("1".equals(this.getPageCache().get("flag"))) {
            return;
        }

        // The inputs come from the imported row itself, not from the header fields that
        // calculateQty reads.
        BigDecimal oprtotalinqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("oprtotalinqty"));
        BigDecimal oprtotaloutqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("oprtotaloutqty"));
        BigDecimal oprtotalqualifiedqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("oprtotalqualifiedqty"));
        BigDecimal oprtotalreceiveqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("oprtotalreceiveqty"));
        BigDecimal oprtotalwasteqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("oprtotalwasteqty"));
        BigDecimal oprtotalmaterialqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("oprtotalmaterialqty"));
        BigDecimal oprtotalreworkqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("oprtotalreworkqty"));
        BigDecimal oprrepairedqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("oprrepairedqty"));
        BigDecimal pushreworkreportqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("pushreworkreportqty"));
        BigDecimal reworkreportqty1 = OMBigDecimaUtil.toBigDecimal(entry.get("reworkreportqty"));

        // 防止触发property事件导致的递归
        this.getPageCache().put("flag", "1");

        // 计算入库汇报数量
        BigDecimal pushreportqty1 = oprtotalqualifiedqty1.add(oprtotalreceiveqty1).add(oprtotalwasteqty1)
            .add(oprtotalmaterialqty1).add(oprtotalreworkqty1).add(oprrepairedqty1);
        // 计算合计汇报数量
        BigDecimal oprtotalreportqty1 = oprtotalqualifiedqty1.add(oprtotalreceiveqty1).add(oprtotalwasteqty1)
            .add(oprtotalmaterialqty1).add(oprtotalreworkqty1).add(oprrepairedqty1);
        // 计算累积不良数量
        BigDecimal oprtotaljunkqty1 = oprtotalmaterialqty1.add(oprtotalwasteqty1);

        // The converted inputs are written back, so each field ends up holding the BigDecimal
        // returned by toBigDecimal.
        entry.set("oprtotalinqty", oprtotalinqty1);
        entry.set("oprtotaloutqty", oprtotaloutqty1);
        entry.set("oprtotalqualifiedqty", oprtotalqualifiedqty1);
        entry.set("oprtotalreceiveqty", oprtotalreceiveqty1);
        entry.set("oprtotalwasteqty", oprtotalwasteqty1);
        entry.set("oprtotalmaterialqty", oprtotalmaterialqty1);
        entry.set("oprtotalreworkqty", oprtotalreworkqty1);
        entry.set("oprrepairedqty", oprrepairedqty1);
        entry.set("pushreportqty", pushreportqty1);
        entry.set("oprtotalreportqty", oprtotalreportqty1);
        entry.set("oprtotaljunkqty", oprtotaljunkqty1);

        // 获取工艺路线工序转换关系
        DynamicObject manTechnicsInfo = this.getModel().getDataEntity();// 获取工艺路线单
        // A separate conversion map is built for each row, so rows on different operations each
        // convert with their own map.
        Map<String, Object> manftechMap = OMTechnicsHelper.getManftechMap(manTechnicsInfo, entry);

        BigDecimal oprtotalinbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalinqty1);// 入库数量
        entry.set("oprtotalinbaseqty", oprtotalinbaseqty1);
        BigDecimal oprtotaloutbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotaloutqty1);// 出库数量
        entry.set("oprtotaloutbaseqty", oprtotaloutbaseqty1);

        BigDecimal pushreportbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, pushreportqty1);// 入库汇报数量
        entry.set("pushreportbaseqty", pushreportbaseqty1);

        BigDecimal pushreworkreportbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, pushreworkreportqty1);// 入库返工汇报数量
        entry.set("pushreworkreportbaseqty", pushreworkreportbaseqty1);

        BigDecimal oprtotalreportbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalreportqty1);// 合计汇报数量
        entry.set("oprtotalreportbaseqty", oprtotalreportbaseqty1);

        BigDecimal reworkreportbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, reworkreportqty1);// 累积返工汇报
        entry.set("reworkreportbaseqty", reworkreportbaseqty1);

        BigDecimal oprtotalqualifiedbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalqualifiedqty1);// 累积合格数量
        entry.set("oprtotalqualifiedbaseqty", oprtotalqualifiedbaseqty1);

        BigDecimal oprtotalreceivebaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalreceiveqty1);// 累积报废数量
        entry.set("oprtotalreceivebaseqty", oprtotalreceivebaseqty1);

        BigDecimal oprtotalwastebaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalwasteqty1);// 累积次品数量
        entry.set("oprtotalwastebaseqty", oprtotalwastebaseqty1);

        BigDecimal oprtotalmaterialbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalmaterialqty1);// 累积领料不良数量
        entry.set("oprtotalmaterialbaseqty", oprtotalmaterialbaseqty1);

        BigDecimal oprtotaljunkbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotaljunkqty1);// 累积不良数量
        entry.set("oprtotaljunkbaseqty", oprtotaljunkbaseqty1);

        BigDecimal oprtotalreworkbaseqty1 = OMTechnicsHelper.getBaseQty(manftechMap, oprtotalreworkqty1);// 累积返工数量
        entry.set("oprtotalreworkbaseqty", oprtotalreworkbaseqty1);

        // The reset runs after each row; if it stayed "1", every later row in the import loop
        // would return at the top unchanged.
        this.getPageCache().put("flag", "0");
    }

}
