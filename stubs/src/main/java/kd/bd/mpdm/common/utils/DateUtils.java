// Stand-in for the master data app's (kd.bd.mpdm) date helpers.
package kd.bd.mpdm.common.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static Date getStartOfDay(Date date) {
        return dayAt(date, 0, 0, 0, 0);
    }

    public static Date getEndOfDay(Date date) {
        return dayAt(date, 23, 59, 59, 999);
    }

    private static Date dayAt(Date date, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }
}
