package kd.mmc.om.common.botp;

import kd.bos.form.IFormView;

/**
 * 上查：显示当前或所选单据的上游单据
 */
public class TrackCustomer {
    private IFormView view;
    private String entityName;

    public TrackCustomer(IFormView view, String entityName) {
        this.view = view;
        this.entityName = entityName;
    }

    public void invokeOperation() {
        // TODO(stock issue): show the upstream bills.
        throw new UnsupportedOperationException("TODO(stock issue): upstream bills");
    }
}
