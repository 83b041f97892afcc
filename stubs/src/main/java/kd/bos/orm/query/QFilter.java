// Stand-in for the platform host's (kd.bos) query filter: property path, operator and value (or,
// with the fourth argument true, another field's path), joined to others by and/or from left to
// right. The getters and setters let it round-trip through JSON.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

public class QFilter {
    private String property;
    private String cp;
    private Object value;
    private boolean expressValue;
    private List<QFilterNest> nests = new ArrayList<>();

    public QFilter() {
    }

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expressValue = isExpressValue;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isExpressValue() {
        return expressValue;
    }

    public void setExpressValue(boolean expressValue) {
        this.expressValue = expressValue;
    }

    public List<QFilterNest> getNests() {
        return nests;
    }

    public void setNests(List<QFilterNest> nests) {
        this.nests = nests;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder().append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    /** One filter joined to the one before it. */
    public static class QFilterNest {
        private String op;
        private QFilter filter;

        public QFilterNest() {
        }

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public void setFilter(QFilter filter) {
            this.filter = filter;
        }
    }
}
