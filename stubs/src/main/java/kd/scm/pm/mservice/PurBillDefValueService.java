// Stand-in for the purchase app's (scmc/pm) services PurOrderService and PurApplyService: they fill
// the empty defaults of new purchase orders and purchase requests (bill status A, business date
// today) and give the bills back.
package kd.scm.pm.mservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;

public class PurBillDefValueService {
    public List<DynamicObject> batchSetPODefValue(List<DynamicObject> bills) {
        return batchSetPRDefValue(bills);
    }

    public List<DynamicObject> batchSetPRDefValue(List<DynamicObject> bills) {
        for (DynamicObject bill : bills) {
            if (StringUtils.isBlank(bill.get("billstatus"))) {
                bill.set("billstatus", "A");
            }
            if (bill.get("biztime") == null) {
                bill.set("biztime", new Date());
            }
        }
        return bills;
    }
}
