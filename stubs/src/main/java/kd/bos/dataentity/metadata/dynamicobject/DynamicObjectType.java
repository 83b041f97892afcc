// Stand-in for the platform host's (kd.bos) dynamic entity type: its declared properties, or an
// open type (entities without form metadata) that takes any property on first use.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private boolean open;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(DynamicProperty property) {
        properties.add(property);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * The property to read or write: a declared one, a new one on an open type (a collection when
     * asked for one), else an error, as the platform gives for an undeclared property.
     */
    public DynamicProperty getProperty(String name, boolean collection) {
        DynamicProperty property = (DynamicProperty) properties.get(name);
        if (property == null) {
            if (!open) {
                throw new IllegalArgumentException("Entity " + this.name + " has no property " + name);
            }
            property = new DynamicProperty(name, collection ? DynamicProperty.ENTRY : DynamicProperty.ANY, null);
            if (collection) {
                DynamicObjectType itemType = new DynamicObjectType(name);
                itemType.setOpen(true);
                property.setItemType(itemType);
            }
            properties.add(property);
        }
        return property;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
