// Stand-in for the manufacturing extension's (kd.bos.ext.mmc) bill type reader.
package kd.bos.ext.mmc.business.query.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillTypeQueryHelper {
    /** The default bill type (bos_billtype with isdefault) of a bill form, or null. */
    public static DynamicObject getBillTypesCache(String billFormId) {
        QFilter filter = new QFilter("billformid", "=", billFormId);
        filter.and(new QFilter("isdefault", "=", Boolean.TRUE));
        return BusinessDataServiceHelper.loadSingleFromCache("bos_billtype", new QFilter[] {filter});
    }
}
