/*
 * After any operation on the outbound stock bill form, runs customer tracking when the operation
 * key is "trackup_cus".
 */
package kd.mmc.om.formplugin.outstock;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.mmc.om.common.botp.TrackCustomer;

import org.apache.commons.lang3.StringUtils;

public class OutStockEditPlugin extends AbstractBillPlugIn {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // Assumes the event source is an operation object; any other source type would throw a
        // ClassCastException.
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        if (StringUtils.equals("trackup_cus",key)){
            // Tracking targets the entity type of the bill that is currently open.
            TrackCustomer track = new TrackCustomer(getView(), getModel().getDataEntityType().getName());
            track.invokeOperation();
        }
    }
}
