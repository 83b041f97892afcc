// Stand-in for the platform host's (kd.bos) main entity type of a form or base data.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    /** A head property, else an entry of an entry found by its key (as the bill's metadata finds it). */
    @Override
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty property = super.findProperty(name);
        if (property == null && getAllEntities().containsKey(name)) {
            for (EntityType entity : getAllEntities().values()) {
                IDataEntityProperty nested = entity == this ? null : entity.findProperty(name);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return property;
    }

    /** The head and every entry (entries of entries too), by key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        collect(this, entities);
        return entities;
    }

    private static void collect(DynamicObjectType type, Map<String, EntityType> entities) {
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (DynamicProperty.ENTRY.equals(property.getKind()) && property.getItemType() instanceof EntityType) {
                entities.put(property.getName(), (EntityType) property.getItemType());
                collect(property.getItemType(), entities);
            }
        }
    }
}
