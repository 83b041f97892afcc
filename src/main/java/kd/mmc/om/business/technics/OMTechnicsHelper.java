/*
 * Converts operation plan quantities to base units. getManftechMap gathers an operation row's
 * unit, base unit and rate once, and getBaseQty multiplies any quantity by that rate. The "rate"
 * key of the map is the link between the two methods.
 */
package kd.mmc.om.business.technics;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.UnitConvertHelper;

/**
 * 工序计划数量换算
 */
public class OMTechnicsHelper {

    /**
     * The operation row's quantity unit, base unit and the rate between them (for the plan's
     * material); the rate is 1 while either unit is missing.
     */
    public static Map<String, Object> getManftechMap(DynamicObject manTechnicsInfo, DynamicObject oprEntryInfo) {
        Map<String, Object> manftechMap = new HashMap<>(4);
        DynamicObject unit = oprEntryInfo.getDynamicObject("oprunit");
        DynamicObject baseUnit = oprEntryInfo.getDynamicObject("baseunit");
        DynamicObject material = manTechnicsInfo.getDynamicObject("material");
        BigDecimal rate = BigDecimal.ONE;
        if (unit != null && baseUnit != null) {
            // The rate is the platform's result for a quantity of one between the two unit ids,
            // with the material id when the plan has a material and null otherwise; the message
            // buffer is a fresh one and is not read afterwards.
            rate = UnitConvertHelper.calculateNewQty(BigDecimal.ONE, baseUnit.getLong("id"), unit.getLong("id"),
                material == null ? null : material.getLong("id"), new StringBuilder());
        }
        manftechMap.put("unit", unit);
        manftechMap.put("baseunit", baseUnit);
        manftechMap.put("rate", rate);
        return manftechMap;
    }

    public static BigDecimal getBaseQty(Map<String, Object> manftechMap, BigDecimal qty) {
        BigDecimal rate = (BigDecimal) manftechMap.get("rate");
        // A null qty, or a map without a rate, returns qty unchanged; qty 3 with rate 12 gives 36.
        return qty == null || rate == null ? qty : qty.multiply(rate);
    }
}
