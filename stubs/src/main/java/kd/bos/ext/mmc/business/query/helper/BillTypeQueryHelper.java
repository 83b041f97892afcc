// Stand-in for the manufacturing extension's (kd.bos.ext.mmc) bill type reader.
package kd.bos.ext.mmc.business.query.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class BillTypeQueryHelper {
    public static DynamicObject getBillTypesCache(String billFormId) {
        // TODO(stock issue): the default bill type of the form from the store.
        throw new UnsupportedOperationException("TODO(stock issue): bill types");
    }
}
