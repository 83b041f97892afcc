// Stand-in for the master data app's (kd.bd.mpdm) reader of material manufacturing info.
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MaterialMftQueryHelper {
    /** The manufacturing info (bd_materialmftinfo) by its id. */
    public static DynamicObject getDataCacheByID(Object id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, "bd_materialmftinfo");
    }
}
