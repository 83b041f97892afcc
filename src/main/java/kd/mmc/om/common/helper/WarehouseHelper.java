/*
 * Queries bd_warehouse for the ids of warehouses whose creating org is the given org.
 */
package kd.mmc.om.common.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 仓库查询
 */
public class WarehouseHelper {

    /** The warehouses (bd_warehouse) whose creating org is the org. */
    public static Long[] getAllWarehouseIDs(long orgId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("bd_warehouse", "id",
            new QFilter[] {new QFilter("createorg", "=", orgId)});
        // The ids come back in query order; when there are none the array is empty, never null.
        return rows.stream().map(row -> row.getLong("id")).toArray(Long[]::new);
    }
}
