/*
 * Sets the operation status on the entry rows of an operation plan and then saves the whole plan.
 */
package kd.mmc.om.common.manuftech.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 工序计划分录状态变更
 */
public class ChangeTechnicsBillEntryStatus {

    public static void changeEntryStatus(String status, boolean isAll, String operation, Long entryId,
            DynamicObject technics, DynamicObjectCollection entries) {
        for (DynamicObject entry : entries) {
            // isAll updates every row; otherwise ids are compared as text, so a null entryId,
            // which becomes "null", matches no row.
            if (isAll || entry.getPkValue().toString().equals(String.valueOf(entryId))) {
                entry.set("oprstatus", status);
            }
        }
        // Only technics is saved, so the change lasts only for rows that belong to it; the save
        // runs even when no row matched.
        SaveServiceHelper.save(new DynamicObject[] {technics});
    }
}
