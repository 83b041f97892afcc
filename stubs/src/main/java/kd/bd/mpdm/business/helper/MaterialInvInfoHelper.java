// Stand-in for the master data app's (kd.bd.mpdm) material inventory info helper.
package kd.bd.mpdm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MaterialInvInfoHelper {
    /** The inventory info (bd_materialinventoryinfo) of a material master in an org, or null. */
    public static DynamicObject getMaterialInvInfo(DynamicObject org, DynamicObject material) {
        if (org == null || material == null) {
            return null;
        }
        QFilter filter = new QFilter("masterid", "=", material.getPkValue());
        filter.and(new QFilter("createorg", "=", org.getPkValue()));
        return BusinessDataServiceHelper.loadSingleFromCache("bd_materialinventoryinfo", new QFilter[] {filter});
    }
}
