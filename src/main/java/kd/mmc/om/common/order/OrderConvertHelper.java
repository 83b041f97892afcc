/*
 * Post-processes operation plans made by a push from outsourcing orders, filling in the source
 * links and the operation rows in place, and returns the same list.
 */
package kd.mmc.om.common.order;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 委外工单下推数据处理
 */
public class OrderConvertHelper {

    /**
     * 工序计划：补充来源委外工单及分录，按工单行的工艺路线生成工序，工序数量取计划数量
     */
    public static List<DynamicObject> dealTechnicsData(List<DynamicObject> technics) {
        for (DynamicObject technic : technics) {
            // Only the first head link row is read: its sbillid names the source order and its sid
            // names the source order row.
            DynamicObject link = technic.getDynamicObjectCollection("billhead_lk").get(0);
            technic.set("manufactureorderid", link.get("sbillid"));
            technic.set("manufactureentryid", link.get("sid"));
            DynamicObject route = technic.getDynamicObject("processroute");
            if (route == null) {
                // A plan without a route keeps its operation entries as they are.
                continue;
            }
            DynamicObjectCollection oprEntries = technic.getDynamicObjectCollection("oprentryentity");
            for (DynamicObject process : route.getDynamicObjectCollection("processentry")) {
                DynamicObject oprEntry = oprEntries.addNew();
                // seq is the entry size after the add, so rows added to an empty entry get 1, 2
                // and so on: a route with steps 10 and 20 gives seq 1 and 2.
                oprEntry.set("seq", oprEntries.size());
                oprEntry.set("oprno", process.getString("oprno"));
                // Every operation takes the plan's full qty, not a share of it.
                oprEntry.set("oprqty", technic.getBigDecimal("qty"));
            }
        }
        return technics;
    }
}
