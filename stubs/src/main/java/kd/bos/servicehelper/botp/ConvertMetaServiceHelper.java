// Stand-in for the platform host's (kd.bos) conversion metadata service.
package kd.bos.servicehelper.botp;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.host.Convert;

public class ConvertMetaServiceHelper {
    /** One item per target entry (or the head) that the conversion rules to this entity link from. */
    public static LinkSetElement loadLinkSet(String targetEntityNumber) {
        LinkSetElement linkSet = new LinkSetElement();
        for (JSONObject rule : Convert.rules()) {
            String parent = Convert.linkParent(rule);
            if (targetEntityNumber.equals(rule.getString("target")) && rule.containsKey("plugins")
                    && linkSet.getItems().stream().noneMatch(item -> item.getParentEntityKey().equals(parent))) {
                linkSet.getItems().add(new LinkSetItemElement(parent, parent + "_lk"));
            }
        }
        return linkSet;
    }
}
