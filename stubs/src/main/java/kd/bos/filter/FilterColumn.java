// Stand-in for the platform host's (kd.bos) filter column of a list, with its default values.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterColumn {
    private final String fieldName;
    private final List<Object> defaultValues;

    public FilterColumn(String fieldName, List<Object> defaultValues) {
        this.fieldName = fieldName;
        this.defaultValues = new ArrayList<>(defaultValues);
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValue(String defaultValue) {
        defaultValues.clear();
        defaultValues.add(defaultValue);
    }
}
