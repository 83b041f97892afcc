// Stand-in for the supply chain planning app's (kd.mpscmm) unit-converting conversion plug-in: after
// the field mapping each target row (found through the link set) takes its material's purchase
// unit, when it has one, and its qty converted from the linked source row's unit to that unit
// (without a conversion rate both stay as mapped); then afterUnitConvert runs with the row, the two
// units and the source row.
package kd.mpscmm.msplan.mrp.opplugin.botp;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class BillUnitConvertPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String target = getTgtMainType().getName();
        for (LinkSetItemElement item : ConvertMetaServiceHelper.loadLinkSet(target).getItems()) {
            for (ExtendedDataEntity bill : e.getTargetExtDataEntitySet().FindByEntityKey(target)) {
                for (DynamicObject row : bill.getDataEntity().getDynamicObjectCollection(item.getParentEntityKey())) {
                    for (DynamicObject link : row.getDynamicObjectCollection(item.getLinkEntityKey())) {
                        convert(row, sourceRow(link.getLong("sbillid"), link.getLong("sid")));
                    }
                }
            }
        }
    }

    private void convert(DynamicObject row, DynamicObject sourceRow) {
        DynamicObject material = row.getDynamicObject("material");
        DynamicObject beforeUnit = sourceRow.getDynamicObject("unit");
        DynamicObject convertUnit = material == null || material.getDynamicObject("purchaseunit") == null
                ? beforeUnit : material.getDynamicObject("purchaseunit");
        StringBuilder noRate = new StringBuilder();
        if (beforeUnit != null && convertUnit != null) {
            BigDecimal qty = UnitConvertHelper.calculateNewQty(sourceRow.getBigDecimal("qty"),
                    (Long) convertUnit.getPkValue(), (Long) beforeUnit.getPkValue(),
                    material == null ? null : (Long) material.getPkValue(), noRate);
            if (noRate.length() == 0) {
                row.set("unit", convertUnit);
                row.set("qty", qty);
            }
        }
        afterUnitConvert(row, null, null, beforeUnit, convertUnit, sourceRow);
    }

    private DynamicObject sourceRow(long billId, long rowId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, getSrcMainType().getName());
        for (IDataEntityProperty property : bill.getDataEntityType().getProperties()) {
            Object value = bill.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject sourceRow : (DynamicObjectCollection) value) {
                    if (Long.valueOf(rowId).equals(sourceRow.getPkValue())) {
                        return sourceRow;
                    }
                }
            }
        }
        return bill;
    }

    protected void afterUnitConvert(DynamicObject afterConvertEntryInfo, int[] muBaseConv, int[] muConv,
            DynamicObject beforeUnit, DynamicObject convertUnit, DynamicObject mainBillEntryInfo) {
    }
}
