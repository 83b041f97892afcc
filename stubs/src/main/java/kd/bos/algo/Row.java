// Stand-in for the platform host's (kd.bos) data set row: values by selected name or alias.
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Wraps a data object; getLong and getInteger give null, not zero, for a null value.
 */
public class Row {
    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        return values.getString(name);
    }

    public Long getLong(String name) {
        return values.get(name) == null ? null : values.getLong(name);
    }

    public Integer getInteger(String name) {
        return values.get(name) == null ? null : values.getInt(name);
    }

    public BigDecimal getBigDecimal(String name) {
        return values.getBigDecimal(name);
    }
}
