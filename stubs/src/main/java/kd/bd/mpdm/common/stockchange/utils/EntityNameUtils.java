// Stand-in for the master data app's (kd.bd.mpdm) names of the stock-change entities.
package kd.bd.mpdm.common.stockchange.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EntityNameUtils {
    /** The change bills of component lists, whose rows each carry their own order row and product. */
    public static Set<String> getAllStockChangeName() {
        return new HashSet<>(Arrays.asList("om_xmftstock", "om_xcomponentlist", "pom_xmftstock"));
    }
}
