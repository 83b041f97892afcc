// Part of the platform host stand-in: the one in-memory store of bills and base data by entity and
// id, and the query engine over it (QFilter matching through entries and base data).
// Saving gives ids to new objects and rows and keeps a copy; every read returns fresh copies.
package kd.bos.host;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> DATA = new LinkedHashMap<>();
    private static final int REFERENCE_DEPTH = 3;

    private Store() {
    }

    public static synchronized void clear() {
        DATA.clear();
    }

    public static DynamicObject newObject(String entity) {
        return FormMetadata.get(entity).getEntityType().createInstance();
    }

    public static synchronized void save(DynamicObject object) {
        assignIds(object);
        DATA.computeIfAbsent(object.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(toLong(object.getPkValue()), object.copy(false));
    }

    public static synchronized void delete(String entity, Object pk) {
        Map<Long, DynamicObject> objects = DATA.get(entity);
        if (objects != null) {
            objects.remove(toLong(pk));
        }
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        Map<Long, DynamicObject> objects = DATA.get(entity);
        DynamicObject stored = objects == null ? null : objects.get(toLong(pk));
        return stored == null ? null : fresh(stored, REFERENCE_DEPTH);
    }

    /** The stored objects of an entity that meet all the filters, fresh copies. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        List<QFilter> filterList = filters == null ? Collections.<QFilter>emptyList() : Arrays.asList(filters);
        List<List<String>> chains = chains(entity, Collections.<String>emptyList(), filterList);
        for (DynamicObject bill : stored(entity)) {
            for (Map<String, DynamicObject> binding : bindings(bill, chains)) {
                if (matches(bill, binding, filterList)) {
                    found.add(fresh(bill, REFERENCE_DEPTH));
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Flat rows of the selected fields (each "path" or "path alias"): one per matching entry row
     * when entry fields are selected, else one per matching bill; base data gives its key.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        List<String[]> selects = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                selects.add(new String[] {parts[0], parts[parts.length - 1]});
            }
        }
        List<String> selectPaths = new ArrayList<>();
        selects.forEach(s -> selectPaths.add(s[0]));
        List<QFilter> filterList = filters == null ? Collections.<QFilter>emptyList() : Arrays.asList(filters);
        List<List<String>> chains = chains(entity, selectPaths, filterList);
        List<List<String>> selectChains = chains(entity, selectPaths, Collections.<QFilter>emptyList());
        DynamicObjectType rowType = new DynamicObjectType(entity);
        selects.forEach(s -> rowType.addProperty(new DynamicProperty(s[1], DynamicProperty.ANY, null)));
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (DynamicObject bill : stored(entity)) {
            Set<List<Object>> seen = new LinkedHashSet<>();
            for (Map<String, DynamicObject> binding : bindings(bill, chains)) {
                if (!matches(bill, binding, filterList) || !seen.add(key(binding, selectChains))) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (String[] select : selects) {
                    row.set(select[1], pk(resolve(bill, select[0].split("\\."), 0, binding).get(0)));
                }
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            // Only the first word of the order (a field) and an optional asc/desc after it are
            // used in this stub, so a field list such as "a desc, b" does not sort by each field
            // in turn as an SQL ORDER BY would.
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = (a, b) -> compare(a.get(order[0]), b.get(order[0]));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return rows;
    }

    private static List<DynamicObject> stored(String entity) {
        Map<Long, DynamicObject> objects = DATA.get(entity);
        return objects == null ? Collections.<DynamicObject>emptyList() : new ArrayList<>(objects.values());
    }

    private static void assignIds(DynamicObject object) {
        DynamicObjectType type = object.getDataEntityType();
        if ((type.isOpen() || object.containsProperty("id")) && toLong(object.getPkValue()) == 0) {
            object.set("id", ORM.create().genLongIds(type.getName(), 1)[0]);
        }
        for (IDataEntityProperty p : new ArrayList<>(type.getProperties())) {
            if (DynamicProperty.ENTRY.equals(((DynamicProperty) p).getKind())) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(p.getName());
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    if (row.containsProperty("seq") && row.getInt("seq") == 0) {
                        row.set("seq", i + 1);
                    }
                    assignIds(row);
                }
            }
        }
    }

    /** A copy whose base data values are read again from the store, a few levels deep. */
    private static DynamicObject fresh(DynamicObject stored, int depth) {
        DynamicObject copy = stored.copy(false);
        refresh(copy, depth);
        return copy;
    }

    private static void refresh(DynamicObject object, int depth) {
        for (IDataEntityProperty p : new ArrayList<>(object.getDataEntityType().getProperties())) {
            Object value = object.get(p.getName());
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    refresh(row, depth);
                }
            } else if (value instanceof DynamicObject && depth > 0) {
                DynamicObject reference = (DynamicObject) value;
                Map<Long, DynamicObject> objects = DATA.get(reference.getDataEntityType().getName());
                DynamicObject stored = objects == null ? null : objects.get(toLong(reference.getPkValue()));
                if (stored != null) {
                    object.set(p.getName(), fresh(stored, depth - 1));
                }
            }
        }
    }

    /** The entry chains (entry, entry of entry, ...) that the paths go through. */
    private static List<List<String>> chains(String entity, List<String> paths, List<QFilter> filters) {
        List<String> all = new ArrayList<>(paths);
        for (QFilter filter : filters) {
            collectPaths(filter, all);
        }
        List<List<String>> chains = new ArrayList<>();
        for (String path : all) {
            List<String> chain = new ArrayList<>();
            DynamicObjectType type = FormMetadata.get(entity).getEntityType();
            for (String segment : path.split("\\.")) {
                DynamicProperty property = (DynamicProperty) type.findProperty(segment);
                if (property == null || !DynamicProperty.ENTRY.equals(property.getKind())) {
                    break;
                }
                chain.add(segment);
                type = property.getItemType();
            }
            if (!chain.isEmpty() && !chains.contains(chain)) {
                chains.add(chain);
            }
        }
        chains.removeIf(c -> chains.stream().anyMatch(o -> o.size() > c.size() && o.subList(0, c.size()).equals(c)));
        return chains;
    }

    private static void collectPaths(QFilter filter, List<String> paths) {
        paths.add(filter.getProperty());
        if (filter.isExpressValue()) {
            paths.add(String.valueOf(filter.getValue()));
        }
        filter.getNests().forEach(nest -> collectPaths(nest.getFilter(), paths));
    }

    /** Every way to pick one row (or none, for an empty entry) from each chain's entries. */
    private static List<Map<String, DynamicObject>> bindings(DynamicObject bill, List<List<String>> chains) {
        List<Map<String, DynamicObject>> bindings = new ArrayList<>();
        bindings.add(new HashMap<>());
        for (List<String> chain : chains) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> binding : bindings) {
                bind(bill, chain, 0, binding, next);
            }
            bindings = next;
        }
        return bindings;
    }

    private static void bind(DynamicObject owner, List<String> chain, int i, Map<String, DynamicObject> binding,
            List<Map<String, DynamicObject>> out) {
        if (i == chain.size()) {
            out.add(binding);
            return;
        }
        String entry = chain.get(i);
        if (binding.containsKey(entry)) {
            bind(binding.get(entry), chain, i + 1, binding, out);
            return;
        }
        DynamicObjectCollection rows = owner == null ? null : owner.getDynamicObjectCollection(entry);
        if (rows == null || rows.isEmpty()) {
            Map<String, DynamicObject> bound = new HashMap<>(binding);
            bound.put(entry, null);
            bind(null, chain, i + 1, bound, out);
            return;
        }
        for (DynamicObject row : rows) {
            Map<String, DynamicObject> bound = new HashMap<>(binding);
            bound.put(entry, row);
            bind(row, chain, i + 1, bound, out);
        }
    }

    private static List<Object> key(Map<String, DynamicObject> binding, List<List<String>> selectChains) {
        List<Object> key = new ArrayList<>();
        for (List<String> chain : selectChains) {
            for (String entry : chain) {
                key.add(System.identityHashCode(binding.get(entry)));
            }
        }
        return key;
    }

    private static boolean matches(DynamicObject bill, Map<String, DynamicObject> binding, List<QFilter> filters) {
        for (QFilter filter : filters) {
            if (filter != null && !test(filter, bill, binding)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(QFilter filter, DynamicObject bill, Map<String, DynamicObject> binding) {
        boolean result = compare(filter, bill, binding);
        for (QFilter.QFilterNest nest : filter.getNests()) {
            boolean other = test(nest.getFilter(), bill, binding);
            result = "OR".equalsIgnoreCase(nest.getOp()) ? result || other : result && other;
        }
        return result;
    }

    private static boolean compare(QFilter filter, DynamicObject bill, Map<String, DynamicObject> binding) {
        List<Object> left = resolve(bill, filter.getProperty().split("\\."), 0, binding);
        List<Object> right = filter.isExpressValue()
                ? resolve(bill, String.valueOf(filter.getValue()).split("\\."), 0, binding)
                : Collections.singletonList(filter.getValue());
        String cp = filter.getCp().trim().toLowerCase();
        for (Object l : left) {
            for (Object r : right) {
                if (test(pk(l), cp, r)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean test(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return compare(left, right) == 0;
            case "!=":
            case "<>":
                return compare(left, right) != 0;
            case ">":
                return compare(left, right) > 0;
            case ">=":
                return compare(left, right) >= 0;
            case "<":
                return compare(left, right) < 0;
            case "<=":
                return compare(left, right) <= 0;
            case "in":
                return items(right).stream().anyMatch(item -> compare(left, item) == 0);
            case "not in":
                return items(right).stream().noneMatch(item -> compare(left, item) == 0);
            case "like":
                String regex = Pattern.quote(String.valueOf(right)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return left != null && Pattern.matches(regex, left.toString());
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            default:
                throw new IllegalArgumentException("Unknown operator " + cp);
        }
    }

    /** The values at a path; an entry not bound gives the values of all its rows. */
    private static List<Object> resolve(DynamicObject object, String[] path, int i, Map<String, DynamicObject> binding) {
        if (object == null) {
            return Collections.singletonList(null);
        }
        DynamicObjectType type = object.getDataEntityType();
        DynamicProperty property = (DynamicProperty) type.findProperty(path[i]);
        if (property == null) {
            if (!type.isOpen()) {
                throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + path[i]);
            }
            return Collections.singletonList(null);
        }
        Object value = object.get(path[i]);
        if (i == path.length - 1) {
            return Collections.singletonList(value);
        }
        if (DynamicProperty.ENTRY.equals(property.getKind()) && binding.containsKey(path[i])) {
            return resolve(binding.get(path[i]), path, i + 1, binding);
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> values = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                values.addAll(resolve(row, path, i + 1, binding));
            }
            return values.isEmpty() ? Collections.singletonList(null) : values;
        }
        return value instanceof DynamicObject ? resolve((DynamicObject) value, path, i + 1, binding)
                : Collections.singletonList(null);
    }

    private static Object pk(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            return items;
        }
        return Collections.singletonList(value);
    }

    /**
     * Compares two values: numbers by value whatever their class (numeric text too), booleans also
     * against "1"/"0", dates by time; an empty value counts as zero (or false, or "") against a set one.
     */
    static int compare(Object a, Object b) {
        a = pk(a);
        b = pk(b);
        if (a == null && b == null) {
            return 0;
        }
        if (a == null || b == null) {
            Object set = a == null ? b : a;
            Object empty = set instanceof Number ? BigDecimal.ZERO : set instanceof Boolean ? Boolean.FALSE
                    : set instanceof String ? "" : null;
            if (empty == null) {
                return a == null ? -1 : 1;
            }
            return a == null ? compare(empty, b) : compare(a, empty);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.compare(time(a), time(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean bool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static long time(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : ((Number) value).longValue();
    }

    private static BigDecimal number(Object value) {
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static long toLong(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        BigDecimal number = pk == null ? null : number(pk);
        return number == null ? 0L : number.longValue();
    }
}
