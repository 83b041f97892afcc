/*
 * List-view counterpart: after the "trackup_cus" operation it starts customer tracking.
 */
package kd.mmc.om.formplugin.outstock;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.mmc.om.common.botp.TrackCustomer;

import org.apache.commons.lang3.StringUtils;

public class OutStockListPlugin extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // StringUtils.equals is null-safe, so a missing key simply skips tracking.
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        if (StringUtils.equals("trackup_cus",key)){
            // The entity name is fixed to "om_mftstockplan" rather than read from a model.
            TrackCustomer track = new TrackCustomer(getView(), "om_mftstockplan");
            track.invokeOperation();
        }
    }
}
