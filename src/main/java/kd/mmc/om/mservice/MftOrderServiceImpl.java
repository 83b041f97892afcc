/*
 * Fills in defaults on new outsourcing orders in place and returns the same list. The bill status
 * is always reset to the SAVE code. The business date and the row fields keep any value that is
 * already set.
 */
package kd.mmc.om.mservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.mmc.om.common.enums.StatusEnum;
import kd.mmc.om.formplugin.order.enums.ManuBillBizStatusEnum;
import kd.mmc.om.formplugin.order.enums.ManuBillPlanStatusEnum;
import kd.mmc.om.formplugin.order.enums.ManuBillProductTypeEnum;

/**
 * 委外工单服务（IMftOrderService）
 */
public class MftOrderServiceImpl {

    /**
     * 设置新委外工单的默认值：单据状态、业务日期，分录为空的业务状态、计划状态和产品类型
     */
    public List<DynamicObject> batchSetDefValue(List<DynamicObject> orders) {
        for (DynamicObject order : orders) {
            // Overwritten even when already set, so every order passed in starts with status A.
            order.set("billstatus", StatusEnum.SAVE.getCode());
            if (order.getDate("bizdate") == null) {
                order.set("bizdate", new Date());
            }
            for (DynamicObject entry : order.getDynamicObjectCollection("treeentryentity")) {
                setIfEmpty(entry, "bizstatus", ManuBillBizStatusEnum.NORMAL.getValue());
                setIfEmpty(entry, "planstatus", ManuBillPlanStatusEnum.PLAN.getValue());
                setIfEmpty(entry, "producttype", ManuBillProductTypeEnum.MAIN.getValue());
            }
        }
        return orders;
    }

    private static void setIfEmpty(DynamicObject entry, String field, String value) {
        // Blank covers null and whitespace: a row with producttype B keeps B, while an empty one
        // gets the MAIN value.
        if (StringUtils.isBlank(entry.getString(field))) {
            entry.set(field, value);
        }
    }
}
