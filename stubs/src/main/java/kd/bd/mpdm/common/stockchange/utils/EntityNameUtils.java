// Stand-in for the master data app's (kd.bd.mpdm) names of the stock-change entities.
package kd.bd.mpdm.common.stockchange.utils;

import java.util.Set;

public class EntityNameUtils {
    public static Set<String> getAllStockChangeName() {
        // TODO(stock issue): the stock-change entity names.
        throw new UnsupportedOperationException("TODO(stock issue): stock-change entities");
    }
}
