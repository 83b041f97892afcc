// Stand-in for the platform host's (kd.bos) unit conversion service: converts with the rates
// (bd_measureunitconv: material, srcunit, desunit, numerator, denominator, 1 srcunit =
// numerator / denominator desunit) saved in the store, the material's own rate before the
// units' common one (no material); a rate the other way round is used inverted. As the callers
// pass them: the unit to convert to, then the unit the qty is in.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class UnitConvertHelper {
    public static BigDecimal calculateNewQty(BigDecimal qty, Long desUnitId, Long srcUnitId, Long materialId,
            StringBuilder message) {
        if (qty == null || srcUnitId == null || srcUnitId.equals(desUnitId)) {
            return qty;
        }
        for (Long material : new Long[] {materialId, null}) {
            for (boolean inverted : new boolean[] {false, true}) {
                List<DynamicObject> rates = Store.find("bd_measureunitconv", new QFilter[] {
                        new QFilter("material", material == null ? "is null" : "=", material),
                        new QFilter("srcunit", "=", inverted ? desUnitId : srcUnitId),
                        new QFilter("desunit", "=", inverted ? srcUnitId : desUnitId)});
                if (!rates.isEmpty()) {
                    BigDecimal numerator = rates.get(0).getBigDecimal("numerator");
                    BigDecimal denominator = rates.get(0).getBigDecimal("denominator");
                    return inverted ? qty.multiply(denominator).divide(numerator, 10, RoundingMode.HALF_UP).stripTrailingZeros()
                            : qty.multiply(numerator).divide(denominator, 10, RoundingMode.HALF_UP).stripTrailingZeros();
                }
            }
        }
        message.append("No conversion rate from unit ").append(srcUnitId).append(" to unit ").append(desUnitId).append(". ");
        return qty;
    }
}
