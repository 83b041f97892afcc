package kd.mmc.om.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test data of the stock area: an object of an entity with the given field values, saved. */
public final class StockTests {
    private StockTests() {
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        return save(set(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues));
    }

    public static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    /** Sets field values (name, value, ...) on an object or row. */
    public static DynamicObject set(DynamicObject object, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return object;
    }

    /** Adds a row to an entry of a bill, with the given field values. */
    public static DynamicObject row(DynamicObject bill, String entry, Object... fieldValues) {
        return set(bill.getDynamicObjectCollection(entry).addNew(), fieldValues);
    }
}
