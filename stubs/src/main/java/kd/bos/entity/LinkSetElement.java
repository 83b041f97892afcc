// Stand-in for the platform host's (kd.bos) link settings of a conversion target: one item per
// target entry that holds link rows.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class LinkSetElement {
    private final List<LinkSetItemElement> items = new ArrayList<>();

    public List<LinkSetItemElement> getItems() {
        return items;
    }
}
