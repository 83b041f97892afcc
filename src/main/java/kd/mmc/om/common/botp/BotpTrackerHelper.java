package kd.mmc.om.common.botp;

import java.util.Map;
import java.util.Set;

/**
 * BOTP关联跟踪
 */
public class BotpTrackerHelper {

    public static Map<Object, Set<Object>> trackDown(String srcEntity, String srcEntryEntity, String tgtEntity,
            Long[] srcEntryIds) {
        // TODO(orders issue): the target rows linked to each source row.
        throw new UnsupportedOperationException("TODO(orders issue): link tracking");
    }
}
