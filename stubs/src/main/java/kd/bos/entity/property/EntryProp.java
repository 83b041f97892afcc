// Stand-in for the platform host's (kd.bos) entry property; a tree entry's rows have a pid.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

public class EntryProp extends DynamicProperty {
    private final boolean tree;

    public EntryProp(String name, EntityType itemType, boolean tree) {
        super(name, ENTRY, null);
        setItemType(itemType);
        this.tree = tree;
    }

    public boolean isTree() {
        return tree;
    }
}
