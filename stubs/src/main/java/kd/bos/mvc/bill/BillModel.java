// Stand-in for the platform host's (kd.bos) data model of a form: reads and writes the head and
// entry fields of its data object (an entry field without a row reads the entry's focused row),
// tells every plug-in of a real change unless between beginInit and endInit, adds and deletes rows.
package kd.bos.mvc.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;

public class BillModel implements IBillModel {
    private final FormView view;
    private final MainEntityType type;
    /** Each entry's path of entries from the head, e.g. sumentry, repsubentryentity. */
    private final Map<String, List<EntryProp>> entryPaths = new HashMap<>();
    /** The entry each field sits on, "" for the head. */
    private final Map<String, String> fieldOwners = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean init;
    private boolean dataChanged;

    public BillModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        index(type, "", new ArrayList<>());
        data = type.createInstance();
    }

    private void index(DynamicObjectType owner, String ownerKey, List<EntryProp> path) {
        for (IDataEntityProperty p : owner.getProperties()) {
            if (p instanceof EntryProp) {
                List<EntryProp> entryPath = new ArrayList<>(path);
                entryPath.add((EntryProp) p);
                entryPaths.put(p.getName(), entryPath);
                index(((EntryProp) p).getItemType(), p.getName(), entryPath);
            } else {
                fieldOwners.putIfAbsent(p.getName(), ownerKey);
            }
        }
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // The includeEntry flag is ignored in this stub, which always returns the one data object
        // with all its entries; on the platform, the flag decides whether entry rows are loaded
        // with the head.
        return data;
    }

    /** New data; a bill status field starts at A (saved), as its metadata default. */
    public void createNewData() {
        data = type.createInstance();
        if (data.containsProperty("billstatus")) {
            data.set("billstatus", "A");
        }
        currentRows.clear();
        dataChanged = false;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        data = dataEntity;
        currentRows.clear();
        dataChanged = false;
    }

    public EntryProp getEntryProp(String entryKey) {
        List<EntryProp> path = entryPaths.get(entryKey);
        return path == null ? null : path.get(path.size() - 1);
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, -1);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        List<EntryProp> path = entryPaths.get(entryKey);
        DynamicObject owner = data;
        for (int i = 0; i < path.size() - 1 && owner != null; i++) {
            DynamicObjectCollection rows = owner.getDynamicObjectCollection(path.get(i).getName());
            int current = getEntryCurrentRowIndex(path.get(i).getName());
            owner = current >= 0 && current < rows.size() ? rows.get(current) : null;
        }
        return owner == null ? new DynamicObjectCollection(getEntryProp(entryKey).getItemType(), null)
                : owner.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** The object a field is read from or written to: the head, or the given (else focused) row. */
    private DynamicObject target(String key, int rowIndex) {
        String owner = fieldOwners.get(key);
        if (owner == null) {
            throw new IllegalArgumentException("Form " + type.getName() + " has no field " + key);
        }
        if (owner.isEmpty()) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(owner);
        int row = rowIndex >= 0 ? rowIndex : getEntryCurrentRowIndex(owner);
        // With no row focused yet, the first row has the focus, as on the platform.
        row = row < 0 && rowIndex < 0 && !currentRows.containsKey(owner) ? 0 : row;
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    private int rowIndexOf(String key, DynamicObject target) {
        String owner = fieldOwners.get(key);
        return owner.isEmpty() ? -1 : getEntryEntity(owner).indexOf(target);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        if (entryPaths.containsKey(key)) {
            return getEntryEntity(key);
        }
        DynamicObject target = target(key, rowIndex);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject target = target(key, rowIndex);
        if (target == null) {
            return;
        }
        DynamicProperty property = (DynamicProperty) target.getDataEntityType().findProperty(key);
        Object oldValue = target.get(key);
        Object newValue = convert(property, value, target);
        if (same(oldValue, newValue)) {
            return;
        }
        target.set(key, newValue);
        dataChanged = true;
        if (!init) {
            ChangeData change = new ChangeData(rowIndexOf(key, target), target, oldValue, newValue);
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[] {change});
            view.getPlugins().forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    @Override
    public void setItemValueByNumber(String key, String number) {
        setItemValueByNumber(key, number, -1);
    }

    @Override
    public void setItemValueByNumber(String key, String number, int rowIndex) {
        setValue(key, Host.findByNumber(getProperty(key).getBaseEntityId(), number), rowIndex);
    }

    /** The property of a head or entry field. */
    public DynamicProperty getProperty(String key) {
        String owner = fieldOwners.get(key);
        DynamicObjectType ownerType = owner == null || owner.isEmpty() ? type : getEntryProp(owner).getItemType();
        return (DynamicProperty) ownerType.findProperty(key);
    }

    /** Base data is taken as an object or loaded by its key; other values take the field's type. */
    private Object convert(DynamicProperty property, Object value, DynamicObject owner) {
        if (DynamicProperty.BASEDATA.equals(property.getKind())) {
            return value == null || value instanceof DynamicObject ? value : Store.load(property.getBaseEntityId(), value);
        }
        if (DynamicProperty.MULTI.equals(property.getKind())) {
            DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType(), owner);
            Collection<?> items = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : new ArrayList<>();
            for (Object item : items) {
                if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                    item = ((DynamicObject) item).get("fbasedataid");
                }
                Object baseData = item instanceof DynamicObject ? item : Store.load(property.getBaseEntityId(), item);
                if (baseData != null) {
                    rows.addNew().set("fbasedataid", baseData);
                }
            }
            return rows;
        }
        return property.convert(value);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof DynamicObjectCollection && b instanceof DynamicObjectCollection) {
            return keys((DynamicObjectCollection) a).equals(keys((DynamicObjectCollection) b));
        }
        return Objects.equals(a, b);
    }

    private static List<Object> keys(DynamicObjectCollection rows) {
        List<Object> keys = new ArrayList<>();
        rows.forEach(row -> keys.add(((DynamicObject) row.get("fbasedataid")).getPkValue()));
        return keys;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return addRows(entryKey, 1, -1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        return addRows(entryKey, rowCount, -1);
    }

    /**
     * Adds rows at the end of an entry (rows of a tree entry get an id, and the parent row's id as
     * pid when one is given), then tells every plug-in.
     */
    public int[] addRows(String entryKey, int rowCount, int parentRowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        Object pid = parentRowIndex >= 0 ? rows.get(parentRowIndex).getPkValue() : 0L;
        return insertRows(entryKey, rows.size(), rowCount, pid, null);
    }

    /**
     * Inserts new rows (or copies of a row, keys cleared) at an index of an entry and reseqs; rows
     * of a tree entry get an id, new ones the given pid. Then tells every plug-in.
     */
    public int[] insertRows(String entryKey, int index, int rowCount, Object pid, DynamicObject copyOf) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        EntryProp entryProp = getEntryProp(entryKey);
        int[] indexes = new int[rowCount];
        RowDataEntity[] added = new RowDataEntity[rowCount];
        for (int i = 0; i < rowCount; i++) {
            DynamicObject row = copyOf == null ? new DynamicObject(entryProp.getItemType()) : copyOf.copy(true);
            indexes[i] = index + i;
            rows.add(indexes[i], row);
            if (entryProp.isTree()) {
                row.set("id", ORM.create().genLongIds(entryKey, 1)[0]);
                row.set("pid", copyOf == null ? pid : copyOf.get("pid"));
            }
            added[i] = new RowDataEntity(indexes[i], row);
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        dataChanged = true;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryProp, added);
        view.getPlugins().forEach(plugin -> plugin.afterAddRow(args));
        return indexes;
    }

    /**
     * Deleting a row tells no plug-in in this stub, unlike the platform, which raises
     * afterDeleteRow to the plug-ins.
     */
    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.remove(rowIndex);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        if (getEntryCurrentRowIndex(entryKey) >= rows.size()) {
            setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        }
        dataChanged = true;
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /** Removes rows that hold no value beyond their keys and defaults. */
    @Override
    public void clearNoDataRow() {
        for (String entryKey : entryPaths.keySet()) {
            getEntryEntity(entryKey).removeIf(BillModel::isEmptyRow);
        }
    }

    @Override
    public void forceClearNoDataRow() {
        clearNoDataRow();
    }

    private static boolean isEmptyRow(DynamicObject row) {
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            Object value = row.get(p.getName());
            boolean key = "id".equals(p.getName()) || "seq".equals(p.getName()) || "pid".equals(p.getName());
            boolean empty = value == null || same(value, property.getDefaultValue())
                    || value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty();
            if (!key && !empty) {
                return false;
            }
        }
        return true;
    }
}
