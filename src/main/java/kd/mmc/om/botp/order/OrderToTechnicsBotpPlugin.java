/*
 * Controls which om_mftorder tree entries may be pushed into om_mfttechnics bills. For a row
 * selection, the selected entries plus all entries of selected bills are checked against the BOTP
 * tracking table. Only entries not yet tracked down to om_mfttechnics remain in a custom filter,
 * which carries a description for the excluded rows. The draw filter and source query restrict
 * entries by producttype and by bill and entry statuses, and target heads are grouped per source
 * entry. Converted bills are passed through OrderConvertHelper.dealTechnicsData, and its result
 * replaces them in the target set.
 */
package kd.mmc.om.botp.order;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.om.common.botp.BotpTrackerHelper;
import kd.mmc.om.common.order.OrderConvertHelper;

/**
 * 生产订单下推工序计划插件
 */
public class OrderToTechnicsBotpPlugin extends AbstractConvertPlugIn {

    /**
     * 生产订单关联工序后下推工序计划时，需要去除已下推的工序计划的生产订单
     */
    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        // With no selected rows, no custom filter is added.
        List<ListSelectedRow> selectedRows = e.getSelectedRows();
        if (!selectedRows.isEmpty()) {
            Set<Long> entryIds = new HashSet<>(6);
            Set<Object> billIds = new HashSet<>(6);
            for (ListSelectedRow selectedRow : selectedRows) {
                Object entryPrimaryKeyValue = selectedRow.getEntryPrimaryKeyValue();
                // A row with a Long entry key counts as an entry selection. Any other row falls
                // back to its bill key, which is skipped when null, so one selection may mix
                // entries and bills.
                if (entryPrimaryKeyValue instanceof Long) {
                    entryIds.add((Long) entryPrimaryKeyValue);
                } else {
                    Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
                    if (primaryKeyValue != null) {
                        billIds.add(primaryKeyValue);
                    }
                }
            }

            String sourceEntity = "om_mftorder";
            String sourceEntryEntity = "treeentryentity";
            String targetEntity = "om_mfttechnics";
            String algoKey = "kd.mmc.om.botp.order.OrderToTechnicsBotpPlugin.beforeBuildRowCondition";
            // 选中单据时，查询所有分录
            if (!billIds.isEmpty()) {
                // Entries of selected bills are merged into the same entryIds set as the directly
                // selected entries, so both are checked together.
                QFilter[] qf = {
                        new QFilter("id", QCP.in, billIds)
                };

                try (DataSet dataSet =QueryServiceHelper.queryDataSet(algoKey, sourceEntity,
                        "treeentryentity.id", qf, null)) {
                    while (dataSet.hasNext()) {
                        Row next = dataSet.next();
                        entryIds.add(next.getLong("treeentryentity.id"));
                    }
                }
            }

            // 通过botp跟踪表查询已下推工序计划的原单分录
            Map<Object, Set<Object>> entryIdMap = BotpTrackerHelper.trackDown(sourceEntity, sourceEntryEntity, targetEntity, entryIds.toArray(new Long[0]));
            // Keys of entryIdMap mark source entries already tracked down to om_mfttechnics, and
            // only ids absent from it are kept. Example: entries {1, 2, 3} with a map holding key
            // 2 leave {1, 3}.
            Set<Object> newEntryIds = new HashSet<>(6);
            for (Long entryId : entryIds) {
                // 已下推工序计划的原单分录不再寻源
                if (!entryIdMap.containsKey(entryId)) {
                    newEntryIds.add(entryId);
                }
            }

            // 只允许未下推工序计划的分录下推
            List<QFilter> custQFilters = e.getCustQFilters();
            // When every entry has already been pushed, newEntryIds is empty and this filter is
            // built over an empty set.
            QFilter qFilter = new QFilter("treeentryentity.id", QCP.in, newEntryIds);
            custQFilters.add(qFilter);
            // The same filter is also supplied as a string expression, with a localized
            // description loaded under key OrderToTechnicsBotpPlugin_0 from mmc-om-formplugin.
            e.setCustFilterExpression(qFilter.toString());
            e.setCustFilterDesc(ResManager.loadKDString("已产生\"工序计划\"", "OrderToTechnicsBotpPlugin_0",
                    "mmc-om-formplugin", new Object[0]));
        }
    }

    @Override
    public void afterBuildRowCondition(AfterBuildRowConditionEventArgs e) {

    }


    @Override
    public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
        // Target heads are grouped by source tree entry id.
        e.setHeadGroupKey("treeentryentity.id");
    }

    @Override
    public void beforeCreateTarget(BeforeCreateTargetEventArgs e) {
    }

    @Override
    public void beforeGetSourceData(BeforeGetSourceDataEventArgs e) {
        List<QFilter> qFilters = e.getQFilters();
        // Source rows are limited to the same producttype value that the draw filter requires.
        qFilters.add(new QFilter("treeentryentity.producttype", QCP.equals, "C"));
    }


    @Override
    public void afterCreateTarget(AfterCreateTargetEventArgs e) {
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    @Override
    public void afterCreateLink(AfterCreateLinkEventArgs e) {

    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();
        ExtendedDataEntity[] omMfttechnics = targetExtDataEntitySet.FindByEntityKey("om_mfttechnics");
        List<DynamicObject> dataEntitys = new ArrayList<>(omMfttechnics.length);
        for (ExtendedDataEntity omMfttechnic : omMfttechnics) {
            DynamicObject dataEntity = omMfttechnic.getDataEntity();
            dataEntitys.add(dataEntity);
        }
        if (!dataEntitys.isEmpty()) {
            // dealTechnicsData's returned list replaces the converted bills. The first bill's type
            // is used for all of them, since all were found under one key.
            List<DynamicObject> dynamicObjects = OrderConvertHelper.dealTechnicsData(dataEntitys);
            MainEntityType mainType = (MainEntityType) dataEntitys.get(0).getDataEntityType();
            targetExtDataEntitySet.Parse(dynamicObjects.toArray(new DynamicObject[0]), mainType);
            e.setTargetExtDataEntitySet(targetExtDataEntitySet);
        }
    }

    /**
     * 构建下推条件
     */
    @Override
    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
        // All five conditions are joined with and, so an entry is offered for push only if every
        // one holds. The producttype check repeats the one added in beforeGetSourceData.
        QFilter plugFilter = new QFilter("billstatus", QCP.not_equals, "D");
        plugFilter.and(new QFilter("transactiontype.isprocedure", QCP.equals, true));
        plugFilter.and(new QFilter("treeentryentity.producttype", QCP.equals, "C"));
        plugFilter.and(new QFilter("treeentryentity.bizstatus", QCP.equals, "A"));
        plugFilter.and(new QFilter("treeentryentity.manftechstatus", QCP.not_equals, "T"));
        e.setPlugFilter(plugFilter);
    }
}
