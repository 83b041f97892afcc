// Stand-in for the platform host's (kd.bos) link item: a target entry, its link row collection and
// the source entities of the conversion rules that link into it.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class LinkSetItemElement {
    private final String parentEntityKey;
    private final String linkEntityKey;
    private final List<String> sourceEntityNumbers = new ArrayList<>();

    public LinkSetItemElement(String parentEntityKey, String linkEntityKey) {
        this.parentEntityKey = parentEntityKey;
        this.linkEntityKey = linkEntityKey;
    }

    public String getParentEntityKey() {
        return parentEntityKey;
    }

    public String getLinkEntityKey() {
        return linkEntityKey;
    }

    public List<String> getSourceEntityNumbers() {
        return sourceEntityNumbers;
    }
}
