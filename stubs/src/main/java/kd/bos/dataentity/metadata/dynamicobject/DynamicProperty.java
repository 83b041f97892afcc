// Stand-in for the platform host's (kd.bos) typed property: its kind gives the default value and
// how a written value is converted (text, decimal, integer, long, boolean, date, base data,
// multi base data, entry, or any value on an open entity).
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Gives each kind a default (empty text, zero, false, else null) and converts written values:
 * numbers and trimmed strings become the kind's type, blank text becomes null for decimal and zero
 * for integer or long, and a value of an unexpected class passes through unchanged.
 */
public class DynamicProperty implements IDataEntityProperty {
    public static final String TEXT = "text";
    public static final String DECIMAL = "decimal";
    public static final String INTEGER = "integer";
    public static final String LONG = "long";
    public static final String BOOLEAN = "boolean";
    public static final String DATE = "date";
    public static final String BASEDATA = "basedata";
    public static final String MULTI = "multi";
    public static final String ENTRY = "entry";
    public static final String ANY = "any";

    private final String name;
    private final String kind;
    private final String baseEntityId;
    private DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String baseEntityId) {
        this.name = name;
        this.kind = kind;
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    /** The referenced entity of a base data or multi base data property. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The row type of an entry or multi base data property. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isCollection() {
        return ENTRY.equals(kind) || MULTI.equals(kind);
    }

    public Object getDefaultValue() {
        switch (kind) {
            case TEXT:
                return "";
            case DECIMAL:
                return BigDecimal.ZERO;
            case INTEGER:
                return 0;
            case LONG:
                return 0L;
            case BOOLEAN:
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        String text = value instanceof String ? ((String) value).trim() : null;
        switch (kind) {
            case TEXT:
                return value.toString();
            case DECIMAL:
                if (value instanceof BigDecimal) {
                    return value;
                }
                if (text != null && text.isEmpty()) {
                    return null;
                }
                return value instanceof Number || text != null ? new BigDecimal(value.toString().trim()) : value;
            case INTEGER:
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                return text != null ? (text.isEmpty() ? Integer.valueOf(0) : Integer.valueOf(text)) : value;
            case LONG:
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
                return text != null ? (text.isEmpty() ? Long.valueOf(0L) : Long.valueOf(text)) : value;
            case BOOLEAN:
                if (value instanceof Number) {
                    return ((Number) value).intValue() != 0;
                }
                return text != null ? "true".equalsIgnoreCase(text) || "1".equals(text) : value;
            case DATE:
                return value instanceof Number ? new Date(((Number) value).longValue()) : value;
            default:
                return value;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
