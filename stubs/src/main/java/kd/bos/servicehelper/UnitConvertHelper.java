// Stand-in for the platform host's (kd.bos) unit conversion service.
package kd.bos.servicehelper;

import java.math.BigDecimal;

public class UnitConvertHelper {
    public static BigDecimal calculateNewQty(BigDecimal qty, Long srcUnitId, Long desUnitId, Long materialId,
            StringBuilder message) {
        // TODO(quotas issue): convert with the unit conversion rates saved in the store.
        throw new UnsupportedOperationException("TODO(quotas issue): unit conversion");
    }
}
