package kd.mmc.om.common.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 委外组件清单数量计算
 */
public class MftGenStocksUtils {

    public static BigDecimal aculUseQtyC(DynamicObject stockEntry, Long orderEntryId) {
        // TODO(plans and reports issue): the used quantity of a component row.
        throw new UnsupportedOperationException("TODO(plans and reports issue): used quantity");
    }
}
