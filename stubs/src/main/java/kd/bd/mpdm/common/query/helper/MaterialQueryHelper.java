// Stand-in for the master data app's (kd.bd.mpdm) reader of materials.
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MaterialQueryHelper {
    /** The material master (bd_material) by its id. */
    public static DynamicObject getDataCacheByID(Object id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, "bd_material");
    }
}
