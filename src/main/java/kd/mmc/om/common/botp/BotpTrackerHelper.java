/*
 * Finds downstream bills by querying the target entity for link rows whose source id is one of the
 * given entry ids. Each item in the target's link set is queried separately. All results go into
 * one map keyed by source entry id.
 */
package kd.mmc.om.common.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * BOTP关联跟踪
 */
public class BotpTrackerHelper {

    /**
     * 下查：源单分录 -> 关联该分录的目标单据id集合（从目标单的关联关系行读取）
     */
    public static Map<Object, Set<Object>> trackDown(String srcEntity, String srcEntryEntity, String tgtEntity,
            Long[] srcEntryIds) {
        Map<Object, Set<Object>> targets = new HashMap<>(srcEntryIds.length);
        LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(tgtEntity);
        for (LinkSetItemElement item : linkSet.getItems()) {
            // 表头关联关系行在单据上，分录关联关系行在分录行上
            String linkPath = "billhead".equals(item.getParentEntityKey()) ? item.getLinkEntityKey()
                    : item.getParentEntityKey() + "." + item.getLinkEntityKey();
            // Link rows store the source row's id as sid, and matching on it ties each target bill
            // to the source entries.
            QFilter filter = new QFilter(linkPath + ".sid", QCP.in, srcEntryIds);
            for (DynamicObject row : QueryServiceHelper.query(tgtEntity, "id," + linkPath + ".sid sid",
                    new QFilter[] {filter})) {
                // Sets merge a target found through several link rows or items; entries with no
                // target get no key, so the map can be smaller than the input.
                targets.computeIfAbsent(row.get("sid"), k -> new HashSet<>()).add(row.get("id"));
            }
        }
        return targets;
    }
}
