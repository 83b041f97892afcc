/*
 * Builds a push parameter from purchase orders and picks the target from the push type:
 * ompushomcmplin gives om_cmplinbill, and any other value, null included, gives pm_receiptnotice.
 */
package kd.mmc.om.common.order;

import kd.bos.entity.botp.runtime.ConvertOpParameter;

/**
 * 委外工单业务处理
 */
public class OrderBusinessHelper {

    /**
     * 采购订单分录下推收货通知单（ompushreceive）或委外完工入库单（ompushomcmplin）的下推参数
     */
    public static ConvertOpParameter getReceiveConvertOpParameter(String type) {
        ConvertOpParameter opParameter = new ConvertOpParameter();
        opParameter.setSourceEntityNumber("pm_purorderbill");
        opParameter.setTargetEntityNumber("ompushomcmplin".equals(type) ? "om_cmplinbill" : "pm_receiptnotice");
        return opParameter;
    }
}
