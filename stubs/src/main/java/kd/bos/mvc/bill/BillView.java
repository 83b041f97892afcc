// Stand-in for the platform host's (kd.bos) bill view: a form view whose data is a new bill or the
// stored bill of the shown key.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {
    public BillView(BillShowParameter showParameter) {
        super(showParameter, showParameter.getFormId(), false);
    }

    @Override
    protected void loadData() {
        Object pk = ((BillShowParameter) getFormShowParameter()).getPkId();
        if (pk == null) {
            super.loadData();
        } else {
            getModel().setDataEntity(Store.load(getEntityId(), pk));
        }
    }
}
