// Stand-in for the platform host's (kd.bos) entity type: a bill head or an entry.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }
}
