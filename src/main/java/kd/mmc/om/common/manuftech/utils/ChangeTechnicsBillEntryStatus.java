package kd.mmc.om.common.manuftech.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 工序计划分录状态变更
 */
public class ChangeTechnicsBillEntryStatus {

    public static void changeEntryStatus(String status, boolean isAll, String operation, Long entryId,
            DynamicObject technics, DynamicObjectCollection entries) {
        // TODO(plans and reports issue): set the operation row's status and save the plan.
        throw new UnsupportedOperationException("TODO(plans and reports issue): operation status");
    }
}
