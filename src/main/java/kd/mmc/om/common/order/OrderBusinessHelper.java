package kd.mmc.om.common.order;

import kd.bos.entity.botp.runtime.ConvertOpParameter;

/**
 * 委外工单业务处理
 */
public class OrderBusinessHelper {

    public static ConvertOpParameter getReceiveConvertOpParameter(String type) {
        // TODO(orders issue): the push parameter from purchase orders for receive or completion.
        throw new UnsupportedOperationException("TODO(orders issue): receive push parameter");
    }
}
