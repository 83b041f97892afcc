// Stand-in for the platform host's (kd.bos) base data sharing service.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        // TODO(stock issue): the filter of the base data an org may use, from the store's sharing data.
        throw new UnsupportedOperationException("TODO(stock issue): base data sharing");
    }
}
