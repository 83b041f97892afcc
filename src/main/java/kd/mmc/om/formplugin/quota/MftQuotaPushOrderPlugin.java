/*
 * Splits the selected source bill entries across suppliers by quota and then pushes target bills
 * for the chosen result rows. When the form is created it takes the source entity, quota scheme
 * and entry ids from the show parameters. It queries those entries, sends their open base
 * quantities to the remote quota service, and fills resultentryentity with one row per allotted
 * supplier and supply rank. Editing quotaqty recomputes that row's base and auxiliary quantities.
 * The generateorder operation checks the selected rows, groups them by supplier, and createOrder
 * pushes one conversion per group. It returns the new bill ids and biztime to the parent only when
 * no group failed; beforeDoOperation cancels any operation while biztime is empty.
 */
package kd.mmc.om.formplugin.quota;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.query.helper.MaterialQueryHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.util.JSONUtils;
import kd.mmc.om.business.helper.BotpHelper;
import kd.mmc.om.business.pojo.ReturnResultInfo;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

/**
 * 配额下推插件
 */
public class MftQuotaPushOrderPlugin extends AbstractFormPlugin {
    /**
     * Writes timing info around filling the result entry and records the JSON serialization error
     * in createOrder.
     */
    private static final Log log = LogFactory.getLog(MftQuotaPushOrderPlugin.class);
    /**
     * Entity from which the unit ids of all queried rows are batch-loaded from cache in a single
     * call.
     */
    private static final String BD_MEASUREUNITS = "bd_measureunits";
    private static final String BD_MEASUREUNITS_ID = "id";
    private static final int zero = 0;
    private static final String ORG = "org";
    /**
     * Custom parameter holding the list of source entry ids the opener wants split.
     */
    private static final String ENTRYID = "entryid";
    /**
     * Entry key of the source bill, passed to BotpHelper as the source entry of each push.
     */
    private static final String BILLENTRY = "billentry";
    /**
     * Operation key passed to BotpHelper, so each generated target bill runs its save operation.
     */
    private static final String SAVE = "save";
    /**
     * Key of the returned data that carries the ids of the target bills pushed successfully.
     */
    private static final String SUCCESSLIST = "successlist";
    /**
     * This key and the QUOTA value form a pair that is put into the push parameters of every
     * supplier group.
     */
    private static final String ISQUOTA = "isquota";
    private static final String QUOTA = "quota";

    /**
     * Builds the result entry when the form opens. It queries the chosen source entries and calls
     * the remote quota calculation. It then writes one result row per supplier in each supply rank
     * of each successfully calculated entry, and shows a summary in the labelap label.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 前端携带的数据
        List<Long> applyBillEntryId = (List) formShowParameter.getCustomParam(ENTRYID);
        // Business time as text, sent as the validdate match value only when the scheme matches on
        // validdate.
        String bizTime = String.valueOf(this.getModel().getValue("biztime"));
        // 源单对应的配额应用方案
        Long quotaScheme = (Long) formShowParameter.getCustomParam("quotascheme");
        String entityName = (String) formShowParameter.getCustomParam("entityid");
        // 动态实体元数据
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        // 单据体元数据
        EntityType EntryEntityType = dataEntityType.getAllEntities().get("billentry");
        //配额方案匹配字段
        Set<String> matchKeys = (Set<String>)DispatchServiceHelper.invokeBizService(
                "mpscmm", "msbd", "msbdQuotaService","quotaQueryMatchKey", new Object[]{quotaScheme});
        // An empty set means no scheme or no match conditions were found, so the result entry
        // stays empty.
        if(matchKeys.size()==0) {
            this.getView().showTipNotification(ResManager.loadKDString("未找到配额应用方案或者匹配条件为空。",
                    "MftQuotaPushOrderPlugin_0", "mmc-om-formplugin"));
            return;
        }

        QFilter qFilter = new QFilter("billentry.id", "in", applyBillEntryId);
        // A set, so each field is selected once; the order does not matter because the fields are
        // only joined into one select string.
        Set<String> selectlistFields = new HashSet<>(10);
        if (matchKeys.contains(ORG)) {
            selectlistFields.add(ORG);
        }
        if (matchKeys.contains("material")) {
            selectlistFields.add("billentry.material");
            selectlistFields.add("billentry.materialmasterid");
        }
        if (matchKeys.contains("procedure")) {
            // When the scheme matches on procedure but the entry has no workproid field, the form
            // stops with a tip instead of querying a field the entity lacks.
            if (EntryEntityType.findProperty("workproid") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("配额应用方案匹配条件中【工序】字段在单据中不存在，请检查配额应用方案配置。",
                        "MftQuotaPushOrderPlugin_10", "mmc-om-formplugin"));
                return;
            }

            selectlistFields.add("billentry.workproid");
        }
        Collections.addAll(selectlistFields,"id",
                "billno",
                "billentry.id",
                "billentry.seq");
        Collections.addAll(selectlistFields,
                "billentry.qty",
                "billentry.joinqty",
                "billentry.unit",
                "billentry.baseqty",
                "billentry.joinbaseqty",
                "billentry.baseunit",
                "billentry.auxqty",
                "billentry.auxunit");
        // Joins the field names with commas, for example "id,billno,billentry.qty,...", in
        // whatever order the set iterates.
        String selectFields = selectlistFields.stream().collect(Collectors.joining(","));

        // Returns one flat row per source entry, ordered by entry id, with header fields such as
        // id and billno repeated on every row.
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, selectFields,new QFilter[] { qFilter }, "billentry.id");

        if (!rows.isEmpty()) {
            // Count of queried entries, reused in the summary message at the end.
            Integer dataNum = rows.size();
            // 配额计算参数
            Map<String, Object> QuotaCalParam = new HashMap<>(16);
            // 配额数据信息
            Map<String, Map<String, Object>> dataInfos = new LinkedHashMap<>(16);
            for (DynamicObject row : rows) {
                Map<String, Object> dataInfo = new HashMap<>(16);
                if (matchKeys.contains(ORG)) {
                    dataInfo.put(ORG, row.get(ORG));
                }
                if (matchKeys.contains("material")) {
                    // Prefers the master id stored on the entry. When it is null or 0, it looks up
                    // the material in cache and uses its masterid, or 0 if the material is not
                    // found.
                    if (row.get("billentry.materialmasterid") != null && !row.get("billentry.materialmasterid").equals(0L)) {
                        dataInfo.put("material", row.get("billentry.materialmasterid"));
                    } else {
                        DynamicObject materialpur = MaterialQueryHelper.getDataCacheByID(row.get("billentry.material"));
                        dataInfo.put("material", materialpur == null ? 0L : materialpur.get("masterid"));
                    }
                }
                if (matchKeys.contains("validdate")) {
                    dataInfo.put("validdate", bizTime);
                }
                if (matchKeys.contains("procedure")) {
                    dataInfo.put("procedure", row.get("billentry.workproid"));
                }
                // 数量
                BigDecimal quotaQty = row.getBigDecimal("billentry.baseqty").subtract(row.getBigDecimal("billentry.joinbaseqty"));
                dataInfo.put("baseQty", quotaQty);
                dataInfo.put("baseUnit", row.get("billentry.baseunit"));
                // Keyed by the entry id as text. The service echoes this as dataKey, which is how
                // each result is matched back to its row below.
                dataInfos.put(row.get("billentry.id").toString(), dataInfo);
            }
            QuotaCalParam.put("quotaSchemeID", quotaScheme);
            QuotaCalParam.put("dataInfos", dataInfos);
            // The result map carries success, an optional detail text and the list
            // quotaRecordDetails.
            Map<String, Object> quotaResult = (Map<String, Object>) DispatchServiceHelper.invokeBizService("mpscmm", "msbd", "msbdQuotaService",
                    "quotaCalculateService", new Object[] { QuotaCalParam });

            Boolean isSuccess=(Boolean) quotaResult.get("success");
            // A missing success flag counts as failure. The detail text is shown when present and
            // non-empty, otherwise a generic tip, and no rows are built.
            if (isSuccess == null || isSuccess == false) {
                if (quotaResult.get("detail")!=null&&!quotaResult.get("detail").equals("")) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("所选数据%1$s", "MftQuotaPushOrderPlugin_1", "mmc-om-formplugin"), quotaResult.get("detail")));
                }else {
                    this.getView().showTipNotification(ResManager.loadKDString("请检查委外配额定义、配额应用方案配置，或者匹配条件的符合情况。",
                            "MftQuotaPushOrderPlugin_2", "mmc-om-formplugin"));
                }
                return;
            }
            log.info("配额结果呈现到界面开始："+ LocalDateTime.now());
            List<Map<String, Object>> quotaRecordDetails = (List<Map<String, Object>>) quotaResult.get("quotaRecordDetails");
            if (quotaRecordDetails != null) {
                // Gathers every unit id used by the queried rows, so they load from cache in one
                // call rather than once per result row. The auxiliary unit is added only when it
                // is set and non-zero.
                HashSet<Long> unitColl = new HashSet<>(rows.size());
                // Maps each source entry id to its bill id, later written as srcbillid on every
                // result row split from that entry.
                Map<Long, Long> idMap = new HashMap<>(rows.size());
                for (DynamicObject row: rows) {
                    Long unitId = row.getLong("billentry.unit");
                    Long baseUnitId = row.getLong("billentry.baseunit");
                    Long auxUnitId = row.getLong("billentry.auxunit");
                    // 计量单位集合
                    unitColl.add(unitId);
                    unitColl.add(baseUnitId);
                    if (auxUnitId != null &&  auxUnitId != 0) {
                        unitColl.add(auxUnitId);
                    }
                    Long entryId = row.getLong("billentry.id");
                    Long billId = row.getLong("id");
                    idMap.put(entryId,billId);
                }
                QFilter unitFilter = new QFilter("id", "in", unitColl);
                // 根据计量单位id批量加载数据
                Map<Object, DynamicObject> units = BusinessDataServiceHelper.loadFromCache(BD_MEASUREUNITS, new QFilter[] { unitFilter });
                // Index of the next result row to fill. It is shared across all source rows and
                // ranks, so it ends as the total number of rows created and is used in the
                // summary.
                int rowId = 0;
                for (DynamicObject rowData : rows) {
                    // Scans every record detail for the one whose dataKey equals this row's entry
                    // id and whose dataSuccess is true; entries that failed calculation add no
                    // rows.
                    for (int n = 0; n < quotaRecordDetails.size(); n++) {
                        Map<String, Object> recordDetail = quotaRecordDetails.get(n);
                        if (recordDetail.get("dataSuccess") != null && (Boolean) recordDetail.get("dataSuccess")
                                && rowData.getString("billentry.id").equals(recordDetail.get("dataKey").toString())) {
                            // Allotments grouped by supply rank number, each rank holding a list
                            // of supplier allotments.
                            Map<Integer, List<Map<String, Object>>> quotaInfos = (Map<Integer, List<Map<String, Object>>>) recordDetail.get("quotaCalculateResultInfos");
                            if (quotaInfos != null) {
                                // Probes ranks 1 to 998 in order and skips ranks that are absent.
                                // For example, rank 1 with two suppliers and rank 2 with one gives
                                // three rows with supplyrank 1, 1 and 2.
                                for (int m = 1; m < 999; m++) {
                                    List<Map<String, Object>> quotaedInfoLst = quotaInfos.get(m);
                                    if (quotaedInfoLst != null) {
                                        // Appends as many rows as this rank has allotments before
                                        // filling them, and rowId advances once per filled row, so
                                        // each index points at a newly appended row.
                                        model.batchCreateNewEntryRow("resultentryentity", quotaedInfoLst.size());
                                        for (int i = 0; i < quotaedInfoLst.size(); i++) {
                                            // A missing quantity defaults to zero. Going through
                                            // toString lets any numeric type returned by the
                                            // service become a BigDecimal.
                                            BigDecimal maxBaseQty = new BigDecimal(
                                                    quotaedInfoLst.get(i).get("maxBaseQty") != null ? quotaedInfoLst.get(i).get("maxBaseQty").toString()
                                                            : BigDecimal.ZERO.toString());
                                            BigDecimal minBaseQty = new BigDecimal(
                                                    quotaedInfoLst.get(i).get("minBaseQty") != null ? quotaedInfoLst.get(i).get("minBaseQty").toString()
                                                            : BigDecimal.ZERO.toString());
                                            BigDecimal packageBaseQty = new BigDecimal(
                                                    quotaedInfoLst.get(i).get("packageBaseQty") != null ? quotaedInfoLst.get(i).get("packageBaseQty").toString()
                                                            : BigDecimal.ZERO.toString());
                                            model.setValue("supplyrank", m, rowId);
                                            // 委外物料 来源
                                            model.setValue("resultmaterial", rowData.getLong("billentry.material"), rowId);
                                            model.setValue("resultsupplier", quotaedInfoLst.get(i).get("supplier"), rowId);
                                            model.setValue("quotarate", quotaedInfoLst.get(i).get("quotarate"), rowId);
                                            BigDecimal allotbaseqty = new BigDecimal(
                                                    quotaedInfoLst.get(i).get("quotaedBaseQty") != null ? quotaedInfoLst.get(i).get("quotaedBaseQty").toString()
                                                            : BigDecimal.ZERO.toString());
                                            // The adjusted base quantity of this allotment. Below
                                            // it is converted into the row's quota and auxiliary
                                            // quantities, while quotaedBaseQty is converted into
                                            // allotqty.
                                            BigDecimal baseQty = new BigDecimal(
                                                    quotaedInfoLst.get(i).get("srcAdjustBaseQty") != null ? quotaedInfoLst.get(i).get("srcAdjustBaseQty").toString()
                                                            : BigDecimal.ZERO.toString());
                                            // 计量单位
                                            DynamicObject baseUnit = units.get(rowData.getLong("billentry.baseunit"));
                                            Long baseUnitId = baseUnit == null? 0L: baseUnit.getLong("id");

                                            DynamicObject unit = units.get(rowData.getLong("billentry.unit"));
                                            Long unitId = unit == null ? 0L : unit.getLong("id");

                                            DynamicObject auxUnit = units.get(rowData.getLong("billentry.auxunit"));
                                            Long auxUnitId = auxUnit == null ? 0L : auxUnit.getLong("id");
                                            // The conversions run only when the service returns a
                                            // material for the allotment. Otherwise quotaqty,
                                            // allotqty, auxqty, maxbillqty and minbillqty are not
                                            // written for this row.
                                            if (quotaedInfoLst.get(i).get("material") != null) {
                                                // 委外单位
                                                Long materialID = Long.valueOf(quotaedInfoLst.get(i).get("material").toString());
                                                // Converts from the base unit to the entry's unit
                                                // for the returned material. The second argument is
                                                // the target unit and the third the source unit, and
                                                // the StringBuilder collects messages that are not
                                                // read.
                                                BigDecimal qty = UnitConvertHelper.calculateNewQty(baseQty, unitId, baseUnitId, materialID, new StringBuilder());
                                                BigDecimal allotqty = UnitConvertHelper.calculateNewQty(allotbaseqty, unitId, baseUnitId, materialID, new StringBuilder());
                                                // 辅单位数量
                                                BigDecimal auxQty = UnitConvertHelper.calculateNewQty(baseQty, auxUnitId, baseUnitId, materialID, new StringBuilder());
                                                // 最大配额单位数量
                                                BigDecimal maxQty = UnitConvertHelper.calculateNewQty(maxBaseQty, unitId, baseUnitId, materialID, new StringBuilder());
                                                // 最小单次申请量
                                                BigDecimal minQty = UnitConvertHelper.calculateNewQty(minBaseQty, unitId, baseUnitId, materialID, new StringBuilder());
                                                model.setValue("quotaqty", qty, rowId);
                                                model.setValue("allotqty", allotqty, rowId);
                                                model.setValue("auxqty", auxQty, rowId);
                                                // 最大申请量
                                                model.setValue("maxbillqty", maxQty, rowId);
                                                // 最小单次申请量
                                                model.setValue("minbillqty", minQty, rowId);
                                            }
                                            // 调整数量
                                            model.setValue("baseqty", baseQty, rowId);
                                            // 基本单位
                                            model.setValue("baseunit", baseUnit, rowId);
                                            model.setValue("resultunit", unit, rowId);
                                            model.setValue("auxunit", auxUnit, rowId);
                                            model.setValue("packagebatchqty", packageBaseQty, rowId);
                                            // 委外配额定义
                                            DynamicObject purQuota = BusinessDataServiceHelper.loadSingleFromCache("pm_purquota",
                                                    new QFilter[]{new QFilter("id", "in", quotaedInfoLst.get(i).get("quotaId"))});
                                            model.setValue("purquotanum", purQuota, rowId);
                                            // 配额规则
                                            DynamicObject quotacalrule = BusinessDataServiceHelper.loadSingleFromCache("msbd_quotacalrule",
                                                    new QFilter[] { new QFilter("id", "in", recordDetail.get("quotaCalRuleID")) });
                                            model.setValue("quotacalrule", quotacalrule, rowId);
                                            // 来源单据分录ID
                                            model.setValue("srcbillentryid", rowData.getLong("billentry.id"), rowId);
                                            // 来源单据ID
                                            model.setValue("srcbillid",idMap.get(rowData.get("billentry.id")), rowId);
                                            rowId++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // For example, 3 selected entries, 3 returned details and 5 filled rows reads as 3
                // entries, 3 of them split into 5 rows.
                String result = String.format(ResManager.loadKDString("按照配额计算，选中的%1$s行申请单分录中有%2$s行被拆分为%3$s行。",
                        "MftQuotaPushOrderPlugin_3","mmc-om-formplugin"), dataNum, quotaRecordDetails.size(), rowId);
                Label labelAp = this.getView().getControl("labelap");
                labelAp.setText(result);
                log.info("配额结果呈现到界面结束："+ LocalDateTime.now());
            }
        }
    }

    /**
     * Cancels every operation on this form while biztime is empty. Because generateorder is
     * cancelled too, createOrder only runs with a non-null biztime.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        IFormView view = this.getView();
        IDataModel model = getModel();
        Date biztime = (Date) model.getValue("biztime");
        if (biztime == null) {
            view.showTipNotification(ResManager.loadKDString("订单日期是必填字段，请您选择。",
                    "MftQuotaPushOrderPlugin_4","mmc-om-formplugin"));
            args.setCancel(true);
        }
        return;
    }

    /**
     * Keeps the quantities of a result row consistent when its quota quantity is edited, by
     * converting the new value into base and, where allowed, auxiliary quantities.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // 表单模型对象
        IDataModel model = getModel();
        for (int i = 0; i < changeSet.length; i++) {
            ChangeData changeData = changeSet[i]; // 当前修改的值会保存在changeData对象
            Object newValue = changeData.getNewValue(); // 更改后的值
            Object oldValue = changeData.getOldValue(); // 更改前的值
            DynamicObject dataEntity = changeData.getDataEntity();
            int rowIndex = changeData.getRowIndex();

            // Changes that leave the value the same leave the handler: both null, equal objects,
            // entities with the same primary key, or decimals with equal value such as 1.0 and
            // 1.00.
            if (newValue == null && oldValue == null) {
                return;
            }
            if (newValue != null && newValue.equals(oldValue)) {
                return;
            }
            if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject
                    && ((DynamicObject) oldValue).getPkValue().equals(((DynamicObject) newValue).getPkValue())) {
                return;
            }
            if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal
                    && ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0) {
                return;
            }

            // Only quotaqty edits are handled. The baseqty and auxqty written here fire their own
            // change events, but those keys are ignored by this check.
            if ("quotaqty".equals(fieldKey)) {
                DynamicObject auxUnit = dataEntity.getDynamicObject("auxunit");
                Long auxUnitId = auxUnit == null ? 0 : auxUnit.getLong("id");
                DynamicObject material = dataEntity.getDynamicObject("resultmaterial");
                // The material's master entity supplies the material id for conversion and the
                // unitconvertdir setting. It relies on resultmaterial being filled, as it is when
                // rows are built at creation.
                DynamicObject masterid = material.getDynamicObject("masterid");
                Long materialmasterid = (Long) masterid.getPkValue();
                DynamicObject baseUnit = dataEntity.getDynamicObject("baseunit");
                Long baseUnitId = baseUnit == null ? 0 : baseUnit.getLong("id");
                DynamicObject resultUnit = dataEntity.getDynamicObject("resultunit");
                Long resultUnitId = resultUnit == null ? 0 : resultUnit.getLong("id");
                BigDecimal resultQty = (BigDecimal) newValue;
                // 基本数量
                BigDecimal baseUnitQty = UnitConvertHelper.calculateNewQty(resultQty, baseUnitId, resultUnitId, materialmasterid,
                        new StringBuilder());
                model.setValue("baseqty", baseUnitQty, rowIndex);
                // 若该物料基本计量单位和辅单位的换算关系已经维护，则辅数量和辅计量单位回写
                String unitConvertDir = masterid.getString("unitconvertdir");
                // The auxiliary quantity is recomputed and written back only when the master's
                // unitconvertdir is A or C.
                if (StringUtils.equals("A", unitConvertDir) || StringUtils.equals("C", unitConvertDir)) {
                    BigDecimal changeAuxQty = UnitConvertHelper.calculateNewQty(resultQty, auxUnitId, resultUnitId, materialmasterid,
                            new StringBuilder());
                    model.setValue("auxqty", changeAuxQty, rowIndex);
                }
            }
        }

    }

    /**
     * Handles generateorder after the operation runs. It rejects selected rows whose quota
     * quantity is zero, requires a selection, then groups the selected rows by supplier and passes
     * them to createOrder.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        IFormView view = this.getView();
        if ("generateorder".equals(key)) {
            // Passing true loads the data entity with its entry rows, so resultentryentity can be
            // read in full.
            DynamicObject bill = getModel().getDataEntity(true);
            DynamicObjectCollection entryRow = bill.getDynamicObjectCollection("resultentryentity");
            List<Integer> qtyEmptyRow = new ArrayList<>(10);
            EntryGrid entry = this.getControl("resultentryentity");
            int[] selectRows = entry.getSelectRows();
            // Checks no more rows than the entry holds. For example, 5 selected indexes with 3
            // entry rows checks only the first 3 indexes.
            int size = selectRows.length > entryRow.size() ? entryRow.size() : selectRows.length;
            //校验数字行是否为空
            for (int rowIndex = 0; rowIndex < size; rowIndex++) {
                DynamicObject row = entryRow.get(selectRows[rowIndex]);
                //配额数量
                BigDecimal quotaqty = row.getBigDecimal("quotaqty");
                if (BigDecimal.ZERO.compareTo(quotaqty) == 0) {
                    // Reports one-based row numbers, so grid index 0 appears as row 1.
                    int rowNum = selectRows[rowIndex] + 1;
                    qtyEmptyRow.add(rowNum);
                }
            }
            if (qtyEmptyRow.size() > 0) {
                // The list prints through its toString, for example [2, 4].
                view.showTipNotification(String.format(ResManager.loadKDString("数字行%1$s，请填写“配额数量”。",
                        "MftQuotaPushOrderPlugin_5", "mmc-om-formplugin"), qtyEmptyRow));
                return;
            }
            //选择行
            if (selectRows.length < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择行", "MftQuotaPushOrderPlugin_6", "mmc-om-formplugin"));
            } else {
                // Rows sharing a supplier id collect under one key, so each supplier becomes one
                // push in createOrder.
                MultiValuedMap<Long, DynamicObject> map = new ArrayListValuedHashMap(selectRows.length);
                for (int i = 0; i < selectRows.length; i++) {
                    int rowIndex = selectRows[i];
                    //供应商
                    DynamicObject supplier = (DynamicObject) this.getModel().getValue("resultsupplier", rowIndex);
                    Long supplierId = (Long) supplier.getPkValue();
                    DynamicObject row = getModel().getEntryRowEntity("resultentryentity", rowIndex);
                    //按照供应商id进行分组
                    map.put(supplierId, row);
                }
                createOrder(selectRows, map);
            }
        }
    }

    /**
     * 按供应商分组下推生成目标单据
     */
    protected void createOrder(int[] selectRows, MultiValuedMap<Long, DynamicObject> rowSupplier) {
        // For each supplier group, builds push parameters from the group's rows and pushes the
        // referenced source entries with BotpHelper. It collects the new bill ids and each group's
        // outcome, then returns data to the parent and closes, or shows the failure message.
        // sourceIdMap holds the current group's source entry id to bill id pairs and is cleared
        // after each push.
        Map<Long, Long> sourceIdMap = new HashMap<>(selectRows.length);
        // 添加参数
        Map<String,String> param = new HashMap<>(selectRows.length);
        // Reused for every row: filled, serialized into param, then cleared.
        Map<String,Object> subParam = new HashMap<>(16);
        // Keyed by outcome, so it holds at most two messages, the last one for success and the
        // last one for failure.
        Map<Boolean, String> isSuccess = new HashMap<>(rowSupplier.size());
        // 成功下推的单据id集合
        List<Object> successList = new ArrayList<>(selectRows.length);
        Date bizTime = (Date)this.getModel().getValue("biztime");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String entityName = (String) formShowParameter.getCustomParam("entityid");
        for (Long groupKey : rowSupplier.keySet()) {
            // Biztime as epoch milliseconds. It is non-null here because beforeDoOperation cancels
            // the operation while it is empty.
            param.put("biztime", String.valueOf(bizTime.getTime()));
            param.put(ISQUOTA,QUOTA);
            Collection<DynamicObject> groupValue = rowSupplier.get(groupKey);
            for (DynamicObject entryRow : groupValue) {
                BigDecimal baseQty = entryRow.getBigDecimal("baseqty");
                // Rows with zero base quantity are left out of the push; a null base quantity is
                // not skipped.
                if (baseQty != null && baseQty.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                subParam.put("supplier",entryRow.getDynamicObject("resultsupplier").getPkValue());
                subParam.put("qty",entryRow.getBigDecimal("quotaqty")); //调整数量
                subParam.put("baseqty",baseQty);                        //基本数量
                subParam.put("auxqty",entryRow.getBigDecimal("auxqty"));
                try {
                    // Maps the source entry id to the JSON of supplier and quantities, next to the
                    // biztime and isquota keys in the same map.
                    param.put(entryRow.get("srcbillentryid").toString(), JSONUtils.toString(subParam));
                }
                catch (IOException e){
                    log.error(e.fillInStackTrace());
                    throw new KDBizException(ResManager.loadKDString("JOSN转换异常",
                            "MftQuotaPushOrderPlugin_7", "mmc-om-formplugin"));
                }
                Long billEntryID = entryRow.getLong("srcbillentryid");               //来源单据分录id
                Long billID = entryRow.getLong("srcbillid");                         //来源单据id
                sourceIdMap.put(billEntryID, billID);
                subParam.clear();
            }
                // Unknown source entities yield no mapping and abort the whole push with an
                // exception.
                String targetBySrcBill = this.getTargetBySrcBill(entityName);
            if (StringUtils.isEmpty(targetBySrcBill)){
                throw new KDBizException(String.format(ResManager.loadKDString("单据实体%1$s未获取到分录配置信息。",
                        "MftQuotaPushOrderPlugin_8", "mmc-om-formplugin"), entityName));
            }
            // The first part is the target entity and the second its entry key; for
            // pm_purapplybill they are om_mftorder and treeentryentity.
            String[] split = targetBySrcBill.split(",");
            ReturnResultInfo resultInfo = BotpHelper.
                    botpGenerateTargetBill(sourceIdMap, entityName, BILLENTRY, split[0], split[1], SAVE, param);
            if (resultInfo.isSuccess()) {
                // 将成功下推后的ID集合添加到成功列表中
                successList.addAll(resultInfo.getSuccessList());
            }
            // 存放下推结果以及错误信息
            isSuccess.put(resultInfo.isSuccess(),resultInfo.getMessage());
            // Clearing both maps keeps one supplier group's entries out of the next group's push.
            param.clear();
            sourceIdMap.clear();
        }
        boolean flag= true;
        String message =null;
        // 将下推结果成功或失败的信息提示到前端并将数据维护到相应位置
        for (Map.Entry<Boolean, String> entryInfo : isSuccess.entrySet()) {
            if (entryInfo.getKey() != null && entryInfo.getKey().equals(Boolean.FALSE)) {
                message = entryInfo.getValue();
                flag = false;
                break;
            }
        }
        if (flag) {
            Map<String, Object> returnData = new HashMap<>(2);
            returnData.put("biztime", bizTime);
            returnData.put(SUCCESSLIST, successList);
            // The parent receives the business time and the ids of all successfully pushed bills,
            // and the form then closes.
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        } else {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("所选数据下推%1$s",
                    "MftQuotaPushOrderPlugin_9",
                    "mmc-om-formplugin"), message));
        }
    }

    /**
     * 源单实体对应的目标单据及其分录，以逗号分隔
     */
    private String getTargetBySrcBill(String srcBill) {
        // Each value is the target entity and its entry key joined by a comma. Any other source
        // entity returns null, which createOrder turns into an error.
        Map<String,String> mapping = new HashMap<>(2);
        mapping.put("pm_outapplybill","pm_om_purorderbill,billentry");
        mapping.put("pm_purapplybill","om_mftorder,treeentryentity");

        return  mapping.get(srcBill);
    }

}
