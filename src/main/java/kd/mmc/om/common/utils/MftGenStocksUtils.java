/*
 * Computes a component row's used quantity from the reported quantity of the outsourcing order row
 * it belongs to.
 */
package kd.mmc.om.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 委外组件清单数量计算
 */
public class MftGenStocksUtils {

    /**
     * The component row's used quantity: the order row's reported quantity times the row's
     * numerator over its denominator.
     */
    public static BigDecimal aculUseQtyC(DynamicObject stockEntry, Long orderEntryId) {
        // Loads only the order that holds this row, with only the reported quantity field.
        DynamicObject order = BusinessDataServiceHelper.loadSingle("om_mftorder", "id,treeentryentity.reportqty",
            new QFilter[] {new QFilter("treeentryentity.id", "=", orderEntryId)});
        BigDecimal denominator = stockEntry.getBigDecimal("qtydenominator");
        // A missing order, a missing denominator or a zero denominator gives zero instead of
        // dividing.
        if (order == null || denominator == null || denominator.signum() == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal reportQty = BigDecimal.ZERO;
        for (DynamicObject orderEntry : order.getDynamicObjectCollection("treeentryentity")) {
            // The loaded rows are scanned for this id; if none matches, reportQty stays zero and
            // so does the result.
            if (orderEntry.getPkValue().toString().equals(String.valueOf(orderEntryId))) {
                reportQty = orderEntry.getBigDecimal("reportqty");
            }
        }
        // Ten decimals, rounded half up, then trailing zeros stripped: report 5, numerator 2 and
        // denominator 3 give 10 / 3 = 3.3333333333.
        return reportQty.multiply(stockEntry.getBigDecimal("qtynumerator")).divide(denominator, 10, RoundingMode.HALF_UP)
            .stripTrailingZeros();
    }
}
