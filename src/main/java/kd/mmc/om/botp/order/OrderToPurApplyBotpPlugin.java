/*
 * Shapes how om_mftorder source bills are pushed into pm_purapplybill bills. Before the source
 * query runs, selected tree entries are widened with their direct children and direct parents. A
 * selected bill is instead widened to all its tree entries, and the query is refiltered on those
 * entry ids. After conversion, each entry with no tax rate gets one from its material master or
 * its own supplier. All bills then pass through a remote default-value service, and its results
 * replace them in the target set.
 */
package kd.mmc.om.botp.order;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 生产订单下推请购单插件
 */

public class OrderToPurApplyBotpPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        // entryIds starts from the incoming entry filter and grows below; at the end it becomes
        // the only treeentryentity.id filter on the query.
        Set<Long> entryIds = new HashSet<>(6);
        Set<Object> billIds = new HashSet<>(6);

        List<QFilter> qFilters = e.getQFilters();
        // An explicit iterator lets the incoming entry-id filter be removed mid-walk without a
        // ConcurrentModificationException.
        Iterator<QFilter> iterator = qFilters.iterator();
        while (iterator.hasNext()) {
            QFilter qFilter = iterator.next();
            String property = qFilter.getProperty();
            if ("treeentryentity.id".equals(property)) {
                Object value = qFilter.getValue();
                if (value instanceof Set) {
                    entryIds.addAll((Set<Long>) value);
                    // Only a set-valued entry filter is dropped, and its replacement is appended
                    // after the loop. The id filter stays in place and still narrows the query.
                    iterator.remove();
                }
            }
            if ("id".equals(property)) {
                Object value = qFilter.getValue();
                if (value instanceof Set) {
                    billIds.addAll((Set<Object>) value);
                }
            }
        }

        String sourceEntity = "om_mftorder";
        String algoKey = "kd.mmc.om.botp.order.OrderToPurApplyBotpPlugin.afterBuildQueryParemeter";

        // 选中分录时，补充其下级分录及上级分录
        if (!entryIds.isEmpty()) {
            // Entry selection wins over bill selection. Example: selecting entry 20, with child 21
            // and parent 7, adds 21 here. The parent query over {20, 21} then yields pids 7 and
            // 20, giving {7, 20, 21}. Only one level up and one level down is reached.
            QFilter[] qf = {
                    new QFilter("treeentryentity.pid", QCP.in, entryIds)
            };

            try (DataSet dataSet =QueryServiceHelper.queryDataSet(algoKey, sourceEntity,
                    "treeentryentity.id", qf, null)) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    entryIds.add(next.getLong("treeentryentity.id"));
                }
            }

            // Runs after the child query, so the parents of the selected entries and of the added
            // children are looked up together.
            QFilter[] idFilters = {
                    new QFilter("treeentryentity.id", QCP.in, entryIds)
            };

            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, sourceEntity,
                    "treeentryentity.pid", idFilters, null)) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    Long pid = next.getLong("treeentryentity.pid");
                    // A null or zero pid marks an entry with no parent and is kept out of the
                    // filter.
                    if (pid != null && pid != 0) {
                        entryIds.add(pid);
                    }
                }
            }
        }
        // 选中单据时，查询所有分录
        else if (!billIds.isEmpty()) {
            // Used only when no set-valued entry filter came in; every tree entry of the selected
            // bills is collected.
            QFilter[] qf = {
                    new QFilter("id", QCP.in, billIds)
            };

            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, sourceEntity,
                    "treeentryentity.id", qf, null)) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    entryIds.add(next.getLong("treeentryentity.id"));
                }
            }
        }

        // 按收集到的分录重新过滤
        qFilters.add(new QFilter("treeentryentity.id", QCP.in, entryIds));
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();
        // Target bills are found by the fixed pm_purapplybill key, and base afterConvert handling
        // is not invoked here.
        ExtendedDataEntity[] purApplyBill = targetExtDataEntitySet.FindByEntityKey("pm_purapplybill");
        List<DynamicObject> dataEntitys = new ArrayList<>(purApplyBill.length);
        //下推的单据默认税率
        for (ExtendedDataEntity purApply : purApplyBill) {
            DynamicObject dataEntity = purApply.getDataEntity();
            //税率
            DynamicObjectCollection billEntry = dataEntity.getDynamicObjectCollection("billentry");
            for (DynamicObject entry : billEntry) {
                // The supplier is read per entry, so entries of one bill can fall back to
                // different supplier rates.
                DynamicObject supplier = entry.getDynamicObject("supplier");
                DynamicObject taxrateid = entry.getDynamicObject("taxrateid");
                // Only empty tax rates are filled, which keeps any rate already mapped by the
                // conversion.
                if (taxrateid == null){
                    DynamicObject material = entry.getDynamicObject("material");
                    //物料默认的税率取物料里面的
                    DynamicObject defaultTaxRate = getDefaultTaxRate(supplier, material);
                    if (defaultTaxRate != null){
                        entry.set("taxrateid", defaultTaxRate);
                        // The numeric rate comes from the reloaded record so it matches taxrateid.
                        entry.set("taxrate", defaultTaxRate.getBigDecimal("taxrate"));
                    }
                }
            }
            dataEntitys.add(dataEntity);
        }
        //设置请购单默认值
        if (!dataEntitys.isEmpty()) {
            // One batched call to the scmc/pm PurApplyService batchSetPRDefValue service; its
            // returned list is parsed back in place of the bills. Tax rates are set first, so the
            // bills sent already carry them.
            List<DynamicObject> dynamicObjects = (List<DynamicObject>) DispatchServiceHelper.invokeBizService("scmc", "pm", "PurApplyService", "batchSetPRDefValue", new Object[]{dataEntitys});
            // All bills share one entity key, so the first bill's type is used for every returned
            // object.
            MainEntityType mainType = (MainEntityType) dataEntitys.get(0).getDataEntityType();
            targetExtDataEntitySet.Parse(dynamicObjects.toArray(new DynamicObject[0]), mainType);
            e.setTargetExtDataEntitySet(targetExtDataEntitySet);
        }
    }

    /**
     * 获取默认的物料税率
     */
    public static DynamicObject getDefaultTaxRate(DynamicObject supplier, DynamicObject material){
        // The material's masterid tax rate is preferred. The supplier's rate is only a fallback,
        // and null is returned when neither exists.
        DynamicObject taxRate = null;
        //物料默认的税率取物料里面的
        if (material != null){
            DynamicObject master = material.getDynamicObject("masterid");
            if (master != null && master.getDynamicObject("taxrate") != null){
                taxRate = master.getDynamicObject("taxrate");
            }
        }
        if (taxRate == null){
            if (supplier != null){
                taxRate = supplier.getDynamicObject("taxrate");
            }
        }
        if (taxRate != null){
            // The cast requires a Long primary key. The reference is swapped for a cached
            // bd_taxrate load of id, taxrate, activedate and expdate, and a failed load yields
            // null.
            Long taxRateId = (Long)taxRate.getPkValue();
            taxRate = BusinessDataServiceHelper.loadSingleFromCache("bd_taxrate", "id, taxrate,activedate,expdate", new QFilter[]{new QFilter("id", QCP.equals, taxRateId)});
        }

        return taxRate;
    }
}
