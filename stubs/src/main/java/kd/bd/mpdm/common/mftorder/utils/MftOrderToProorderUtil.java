// Stand-in for the master data app's (kd.bd.mpdm) builder of push parameters from work orders.
package kd.bd.mpdm.common.mftorder.utils;

import kd.bos.bill.IBillView;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.form.IFormView;

public class MftOrderToProorderUtil {
    public static ConvertOpParameter buildParameter(IFormView listView, IBillView billView, String type) {
        // TODO(orders issue): the component-list rows of the selected order entries.
        throw new UnsupportedOperationException("TODO(orders issue): push parameter");
    }
}
