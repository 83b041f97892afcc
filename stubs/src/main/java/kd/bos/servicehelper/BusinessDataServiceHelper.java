// Stand-in for the platform host's (kd.bos) business data service: loads from the in-memory store
// (the cache reads are the same reads) and makes new empty objects.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return Store.newObject(entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.load(entityName, pk);
    }

    /**
     * The selectProperties argument is ignored in this stub, and whole objects come back from the
     * in-memory store, whereas the platform service loads only the listed properties.
     */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = Store.find(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * The cache variants read the in-memory store directly, as loadSingle does, whereas the
     * platform reads through its data cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (DynamicObject object : Store.find(entityName, filters)) {
            objects.put(object.getPkValue(), object);
        }
        return objects;
    }
}
