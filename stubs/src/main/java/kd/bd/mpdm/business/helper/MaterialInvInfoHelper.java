// Stand-in for the master data app's (kd.bd.mpdm) material inventory info helper.
package kd.bd.mpdm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class MaterialInvInfoHelper {
    public static DynamicObject getMaterialInvInfo(DynamicObject org, DynamicObject material) {
        // TODO(stock issue): the material's inventory info of the org, from the store.
        throw new UnsupportedOperationException("TODO(stock issue): material inventory info");
    }
}
