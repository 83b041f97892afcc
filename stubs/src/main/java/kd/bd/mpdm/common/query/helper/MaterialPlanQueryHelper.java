// Stand-in for the master data app's (kd.bd.mpdm) reader of material plan info.
package kd.bd.mpdm.common.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MaterialPlanQueryHelper {
    /** The plan info (mpdm_materialplan) of a material master in an org, or null. */
    public static DynamicObject getDataCacheByMaterialID(long materialId, long orgId, String selectFields) {
        QFilter filter = new QFilter("masterid", "=", materialId);
        filter.and(new QFilter("createorg", "=", orgId));
        return BusinessDataServiceHelper.loadSingleFromCache("mpdm_materialplan", selectFields, new QFilter[] {filter});
    }
}
