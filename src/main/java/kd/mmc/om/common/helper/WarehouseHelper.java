package kd.mmc.om.common.helper;

/**
 * 仓库查询
 */
public class WarehouseHelper {

    public static Long[] getAllWarehouseIDs(long orgId) {
        // TODO(plans and reports issue): the warehouses of the org.
        throw new UnsupportedOperationException("TODO(plans and reports issue): warehouses of an org");
    }
}
