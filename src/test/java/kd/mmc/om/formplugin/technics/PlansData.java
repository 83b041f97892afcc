package kd.mmc.om.formplugin.technics;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test data of the plans and reports area: objects made and saved as the host does. */
public final class PlansData {
    private PlansData() {
    }

    /** A new object of the entity with the given field values ("field", value, ...), saved. */
    public static DynamicObject saved(String entity, Object... values) {
        return saved(set(BusinessDataServiceHelper.newDynamicObject(entity), values));
    }

    public static DynamicObject saved(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    /** Sets the fields of an object or row ("field", value, ...). */
    public static DynamicObject set(DynamicObject object, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        return object;
    }

    /** A new row of an entry (or nested entry) of the object with the given field values. */
    public static DynamicObject row(DynamicObject owner, String entry, Object... values) {
        return set(owner.getDynamicObjectCollection(entry).addNew(), values);
    }
}
