// Stand-in for the platform host's (kd.bos) data object: values by property of its type, with the
// type's defaults, entries as row collections whose rows know their parent, and "id" as key.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Holds values by property name, seeded at construction with each declared property's default or
 * an empty row collection; get throws for an undeclared property of a closed type, and getLong or
 * getInt give zero for null or empty text. copy copies rows and collections but shares other
 * values, and with clearPrimaryKeyValue sets each copied "id" to 0.
 */
public class DynamicObject implements IDataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            values.put(property.getName(), property.isCollection()
                    ? new DynamicObjectCollection(property.getItemType(), this) : property.getDefaultValue());
        }
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        type.getProperty(name, false);
        return values.get(name);
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name, value instanceof DynamicObjectCollection);
        Object converted = property.convert(value);
        if (converted instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) converted) {
                row.setParent(this);
            }
        }
        values.put(name, converted);
    }

    public boolean containsProperty(String name) {
        return type.findProperty(name) != null;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicProperty property = type.getProperty(name, true);
        Object value = values.get(name);
        if (value == null && property.isCollection()) {
            value = new DynamicObjectCollection(property.getItemType(), this);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** A deep copy: rows and collections are copied, base data values are shared. */
    public DynamicObject copy(boolean clearPrimaryKeyValue) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = new DynamicObjectCollection(source.getDynamicObjectType(), copy);
                for (DynamicObject row : source) {
                    rows.add(row.copy(clearPrimaryKeyValue));
                }
                value = rows;
            }
            copy.values.put(entry.getKey(), value);
        }
        if (clearPrimaryKeyValue && values.containsKey("id")) {
            copy.values.put("id", 0L);
        }
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
