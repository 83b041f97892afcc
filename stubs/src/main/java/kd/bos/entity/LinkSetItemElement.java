// Stand-in for the platform host's (kd.bos) link item: a target entry and its link row collection.
package kd.bos.entity;

public class LinkSetItemElement {
    private final String parentEntityKey;
    private final String linkEntityKey;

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
}
