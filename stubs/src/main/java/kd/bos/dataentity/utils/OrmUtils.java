// Stand-in for the platform host's (kd.bos) ORM helpers.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.IDataEntityBase;

public class OrmUtils {
    /** A deep copy of the object and its rows, with the keys cleared when asked. */
    public static Object clone(IDataEntityBase dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        return ((DynamicObject) dataEntity).copy(clearPrimaryKeyValue);
    }
}
