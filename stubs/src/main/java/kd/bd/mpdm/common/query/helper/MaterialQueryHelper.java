// Stand-in for the master data app's (kd.bd.mpdm) reader of materials.
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class MaterialQueryHelper {
    public static DynamicObject getDataCacheByID(Object id) {
        // TODO(stock issue): the material from the store.
        throw new UnsupportedOperationException("TODO(stock issue): materials");
    }
}
