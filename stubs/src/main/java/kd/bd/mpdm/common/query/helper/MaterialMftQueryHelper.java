// Stand-in for the master data app's (kd.bd.mpdm) reader of material manufacturing info.
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class MaterialMftQueryHelper {
    public static DynamicObject getDataCacheByID(Object id) {
        // TODO(stock issue): the material manufacturing info from the store.
        throw new UnsupportedOperationException("TODO(stock issue): material manufacturing info");
    }
}
