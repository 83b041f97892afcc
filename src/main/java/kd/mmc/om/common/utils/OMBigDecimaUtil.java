/*
 * Turns loose values into BigDecimal and never returns null.
 */
package kd.mmc.om.common.utils;

import java.math.BigDecimal;

/**
 * 数值转换工具
 */
public class OMBigDecimaUtil {

    /**
     * 转为BigDecimal：数值及数值文本取其值，空值及非数值取0
     */
    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String) {
            try {
                // Text is trimmed first, so " 12.5 " gives 12.5; "abc" gives 0, and so does any
                // other type, such as a Boolean.
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return BigDecimal.ZERO;
            }
        }
        return BigDecimal.ZERO;
    }
}
