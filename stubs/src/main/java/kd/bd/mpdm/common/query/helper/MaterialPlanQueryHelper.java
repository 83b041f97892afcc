// Stand-in for the master data app's (kd.bd.mpdm) reader of material plan info.
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class MaterialPlanQueryHelper {
    public static DynamicObject getDataCacheByMaterialID(long materialId, long orgId, String selectFields) {
        // TODO(stock issue): the material plan info of the org from the store.
        throw new UnsupportedOperationException("TODO(stock issue): material plan info");
    }
}
