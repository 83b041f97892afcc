// Stand-in for the purchase app's (scm/pm) conversion plug-in of the rule from outsourcing requests
// (pm_outapplybill) to outsourcing purchase orders (pm_om_purorderbill): from the push's custom
// parameters, each target row takes the supplier, qty, baseqty and auxqty of the JSON under its
// source entry id, and each bill its date from biztime (milliseconds).
package kd.scm.pm.opplugin.botp;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OutApplyToOmPurOrderConvertPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String bizTime = getOption().getVariableValue("biztime");
        for (ExtendedDataEntity entity : e.getTargetExtDataEntitySet().FindByEntityKey(getTgtMainType().getName())) {
            DynamicObject bill = entity.getDataEntity();
            if (bizTime != null) {
                bill.set("biztime", new Date(Long.parseLong(bizTime)));
            }
            for (DynamicObject row : bill.getDynamicObjectCollection("billentry")) {
                String quota = getOption().getVariableValue(String.valueOf(row.getDynamicObjectCollection("billentry_lk").get(0).get("sid")));
                if (quota == null) {
                    continue;
                }
                JSONObject values = JSON.parseObject(quota);
                row.set("supplier", BusinessDataServiceHelper.loadSingle(values.get("supplier"), "bd_supplier"));
                row.set("qty", values.getBigDecimal("qty"));
                row.set("baseqty", values.getBigDecimal("baseqty"));
                row.set("auxqty", values.getBigDecimal("auxqty"));
            }
        }
    }
}
