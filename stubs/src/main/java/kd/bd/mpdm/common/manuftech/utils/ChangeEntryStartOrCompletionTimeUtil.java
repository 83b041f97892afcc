// Stand-in for the master data app's (kd.bd.mpdm) setter of an operation row's actual times.
package kd.bd.mpdm.common.manuftech.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeEntryStartOrCompletionTimeUtil {
    /** Sets the actual start time (when not yet set) and the actual completion time. */
    public static void changeEntryStartOrCompletionTimeToFinish(DynamicObject entry, Date start, Date finish) {
        changeEntryStartOrCompletionTimeToStart(entry, start);
        entry.set("actualcompletiontime", finish);
    }

    /** Sets the actual start time when not yet set: the first start stays. */
    public static void changeEntryStartOrCompletionTimeToStart(DynamicObject entry, Date start) {
        if (entry.getDate("actualbegintime") == null) {
            entry.set("actualbegintime", start);
        }
    }
}
