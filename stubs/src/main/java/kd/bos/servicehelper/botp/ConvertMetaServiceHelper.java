// Stand-in for the platform host's (kd.bos) conversion metadata service.
package kd.bos.servicehelper.botp;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.host.Convert;

public class ConvertMetaServiceHelper {
    /**
     * One item per target entry (or the head) that the conversion rules to this entity link from,
     * with the source entities of those rules.
     */
    public static LinkSetElement loadLinkSet(String targetEntityNumber) {
        LinkSetElement linkSet = new LinkSetElement();
        for (JSONObject rule : Convert.rulesTo(targetEntityNumber)) {
            String parent = Convert.linkParent(rule);
            LinkSetItemElement item = linkSet.getItems().stream()
                    .filter(i -> i.getParentEntityKey().equals(parent)).findFirst().orElse(null);
            if (item == null) {
                item = new LinkSetItemElement(parent, parent + "_lk");
                linkSet.getItems().add(item);
            }
            item.getSourceEntityNumbers().add(rule.getString("source"));
        }
        return linkSet;
    }
}
