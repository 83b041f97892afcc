/*
 * After the inherited unit conversion has run on a target entry, copies that entry's converted qty
 * into applyqty, so both fields end up holding the same number.
 */
package kd.mmc.om.botp.order;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msplan.mrp.opplugin.botp.BillUnitConvertPlugin;

/**
 * 单位换算后，申请数量取数量
 */

public class Order2PurApplyUnitConvertBotpPlugin extends BillUnitConvertPlugin {
    @Override
    protected void afterUnitConvert(DynamicObject afterConvertEntryInfo, int[] muBaseConv, int[] muConv,
                                    DynamicObject beforeUnit, DynamicObject convertUnit, DynamicObject mainBillEntryInfo) {
        BigDecimal qty = afterConvertEntryInfo.getBigDecimal("qty");
        // Read after conversion, so applyqty follows the converted unit and not the source unit.
        afterConvertEntryInfo.set("applyqty", qty);
    }

}
