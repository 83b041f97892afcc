// Stand-in for the platform host's (kd.bos) save service: gives ids to new objects and rows and
// keeps a copy in the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Store.save(dataEntity);
        }
        return dataEntities;
    }
}
