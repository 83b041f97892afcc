// Stand-in for the platform host's (kd.bos) conversion metadata service.
package kd.bos.servicehelper.botp;

import kd.bos.entity.LinkSetElement;

public class ConvertMetaServiceHelper {
    public static LinkSetElement loadLinkSet(String targetEntityNumber) {
        // TODO(orders issue): describe the link rows of the conversion rules whose target this is.
        throw new UnsupportedOperationException("TODO(orders issue): conversion rules");
    }
}
