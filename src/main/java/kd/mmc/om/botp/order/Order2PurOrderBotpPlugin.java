/*
 * Shapes how om_mftorder source bills are pushed into a target bill whose entries carry tax rates.
 * Before the source query runs, a selection of tree entries is widened to add their direct
 * children and direct parents. A selected bill is instead widened to all its tree entries, and the
 * query is then refiltered on the collected entry ids. After conversion, empty entry tax rates are
 * filled from the material master or the header supplier. All bills then go through a remote
 * default-value service, and its results replace the converted bills in the target set.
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
 * 生产订单下推采购订单插件
 */

public class Order2PurOrderBotpPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        // entryIds starts from the incoming entry filter and grows below; at the end it becomes
        // the only treeentryentity.id filter on the query.
        Set<Long> entryIds = new HashSet<>(6);
        Set<Object> billIds = new HashSet<>(6);

        List<QFilter> qFilters = e.getQFilters();
        // An explicit iterator lets the incoming entry-id filter be removed during the walk
        // without a ConcurrentModificationException.
        Iterator<QFilter> iterator = qFilters.iterator();
        while (iterator.hasNext()) {
            QFilter qFilter = iterator.next();
            String property = qFilter.getProperty();
            if ("treeentryentity.id".equals(property)) {
                Object value = qFilter.getValue();
                if (value instanceof Set) {
                    entryIds.addAll((Set<Long>) value);
                    // Only a set-valued entry filter is dropped, and its replacement is appended
                    // after the loop. The id filter is never removed, so it still narrows the
                    // query alongside the new entry filter.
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
        String algoKey = "kd.mmc.om.botp.order.Order2PurOrderBotpPlugin.afterBuildQueryParemeter";

        // 选中分录时，补充其下级分录及上级分录
        if (!entryIds.isEmpty()) {
            // Entry selection wins: once any entry id was found, bill ids are ignored. Example:
            // selecting entry 10, whose child is 11 and whose parent is 5, first adds 11 via this
            // pid query. The next query over {10, 11} returns pids 5 and 10, so the set becomes
            // {5, 10, 11}. Each query reaches one level only, so grandchildren and grandparents
            // are not added.
            QFilter[] qf = {
                    new QFilter("treeentryentity.pid", QCP.in, entryIds)
            };

            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, sourceEntity,
                    "treeentryentity.id", qf, null)) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    entryIds.add(next.getLong("treeentryentity.id"));
                }
            }

            // Built after the child query, so the parent lookup runs over the selected entries and
            // their children together.
            QFilter[] idFilters = {
                    new QFilter("treeentryentity.id", QCP.in, entryIds)
            };

            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, sourceEntity,
                    "treeentryentity.pid", idFilters, null)) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    Long pid = next.getLong("treeentryentity.pid");
                    // Entries without a parent give a null or zero pid; skipping them keeps such
                    // values out of the final filter.
                    if (pid != null && pid != 0) {
                        entryIds.add(pid);
                    }
                }
            }
        }

        // 选中单据时，查询所有分录
        else if (!billIds.isEmpty()) {
            // Reached only when no set-valued entry filter came in; every tree entry of the
            // selected bills is collected instead.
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
        // The base handling runs first, before tax rates and defaults are applied to the target
        // bills.
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Only target entities of this plugin's target main type are processed; the lookup key is
        // that type's string form.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey(this.getTgtMainType().toString());
        List<DynamicObject> bills = new ArrayList<>(entitys.length);

        for (ExtendedDataEntity entity : entitys) {
            DynamicObject dataEntity = entity.getDataEntity();

            //税率
            DynamicObject supplier = dataEntity.getDynamicObject("supplier");
            //给采购订单分录设置默认税率
            DynamicObjectCollection billEntry = dataEntity.getDynamicObjectCollection("billentry");
            // Only entries with an empty taxrateid are filled, so a rate already mapped by the
            // conversion is kept. The supplier is read once from the bill header and serves every
            // entry of that bill.
            for (DynamicObject entry : billEntry) {
                DynamicObject taxrateid = entry.getDynamicObject("taxrateid");
                if (taxrateid == null){
                    DynamicObject material = entry.getDynamicObject("material");
                    DynamicObject defaultTaxRate = getDefaultTaxRate(supplier, material);
                    if (defaultTaxRate != null){
                        entry.set("taxrateid", defaultTaxRate);
                        // The numeric rate is copied from the reloaded record so taxrate and
                        // taxrateid agree.
                        entry.set("taxrate", defaultTaxRate.getBigDecimal("taxrate"));
                    }
                }
            }

            bills.add(dataEntity);
        }
        //设置采购订单默认值
        if (!bills.isEmpty()) {
            // All bills go in one call to the scmc/pm PurOrderService batchSetPODefValue service,
            // and its returned list is what gets parsed back. Tax rates are filled first, so the
            // bills sent already carry them.
            List<DynamicObject> dynamicObjects = (List<DynamicObject>) DispatchServiceHelper.invokeBizService("scmc", "pm", "PurOrderService", "batchSetPODefValue", new Object[]{bills});
            // Every bill was found under one entity key, so the first bill's type serves for the
            // whole returned list.
            MainEntityType mainType = (MainEntityType) bills.get(0).getDataEntityType();
            entitySet.Parse(dynamicObjects.toArray(new DynamicObject[0]), mainType);
            e.setTargetExtDataEntitySet(entitySet);
        }
    }

    /**
     * 获取默认的物料税率
     */
    public static DynamicObject getDefaultTaxRate(DynamicObject supplier, DynamicObject material){
        // The material's masterid tax rate is used when present. The supplier's tax rate is the
        // fallback, and with neither the method returns null.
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
            // The cast requires the tax rate's primary key to be a Long. The reference is replaced
            // by a cached bd_taxrate load of id, taxrate, activedate and expdate for that id. If
            // that load finds nothing, null is returned even though a reference existed.
            Long taxRateId = (Long)taxRate.getPkValue();
            taxRate = BusinessDataServiceHelper.loadSingleFromCache("bd_taxrate", "id, taxrate,activedate,expdate", new QFilter[]{new QFilter("id", QCP.equals, taxRateId)});
        }

        return taxRate;
    }
}
