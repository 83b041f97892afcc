package kd.mmc.om.business.technics;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 工序计划数量换算
 */
public class OMTechnicsHelper {

    public static Map<String, Object> getManftechMap(DynamicObject manTechicsInfo, DynamicObject techisInfo) {
        // TODO(plans and reports issue): the operation row's conversion to base quantity.
        throw new UnsupportedOperationException("TODO(plans and reports issue): conversion map");
    }

    public static BigDecimal getBaseQty(Map<String, Object> manftechMap, BigDecimal qty) {
        // TODO(plans and reports issue): convert a quantity to base quantity.
        throw new UnsupportedOperationException("TODO(plans and reports issue): base quantity");
    }
}
