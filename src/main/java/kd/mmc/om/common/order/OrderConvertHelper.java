package kd.mmc.om.common.order;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 委外工单下推数据处理
 */
public class OrderConvertHelper {

    public static List<DynamicObject> dealTechnicsData(List<DynamicObject> technics) {
        // TODO(orders issue): rework the operation plans pushed from orders.
        throw new UnsupportedOperationException("TODO(orders issue): operation plans from orders");
    }
}
