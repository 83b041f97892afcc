// Stand-in for the master data app's (kd.bd.mpdm) custom functions of activity formulas.
package kd.bd.mpdm.common.manuftech.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SFCCustFormulaFuntions {
    /** ROUND(value, scale): the value rounded half up to the scale. */
    public BigDecimal ROUND(Object value, Object scale) {
        return new BigDecimal(value.toString()).setScale(((Number) scale).intValue(), RoundingMode.HALF_UP);
    }
}
