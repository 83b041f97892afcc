// Stand-in for the master data app's (kd.bd.mpdm) setter of an operation row's actual times.
package kd.bd.mpdm.common.manuftech.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeEntryStartOrCompletionTimeUtil {
    public static void changeEntryStartOrCompletionTimeToFinish(DynamicObject entry, Date start, Date finish) {
        // TODO(plans and reports issue): set the actual start and completion times.
        throw new UnsupportedOperationException("TODO(plans and reports issue): operation times");
    }

    public static void changeEntryStartOrCompletionTimeToStart(DynamicObject entry, Date start) {
        // TODO(plans and reports issue): set the actual start time.
        throw new UnsupportedOperationException("TODO(plans and reports issue): operation times");
    }
}
