// Stand-in for the master data app's (kd.bd.mpdm) date helpers.
package kd.bd.mpdm.common.utils;

import java.util.Date;

public class DateUtils {
    public static Date getStartOfDay(Date date) {
        // TODO(quotas issue): the first moment of the day.
        throw new UnsupportedOperationException("TODO(quotas issue): day range");
    }

    public static Date getEndOfDay(Date date) {
        // TODO(quotas issue): the last moment of the day.
        throw new UnsupportedOperationException("TODO(quotas issue): day range");
    }
}
