// Stand-in for the platform host's (kd.bos) bill view: a form view whose data is a new bill or the
// stored bill of the shown key.
package kd.bos.mvc.bill;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {
    private DynamicObject shownData;

    public BillView(BillShowParameter showParameter) {
        super(showParameter, showParameter.getFormId(), false);
    }

    @Override
    protected void loadData() {
        Object pk = ((BillShowParameter) getFormShowParameter()).getPkId();
        if (shownData != null) {
            getModel().setDataEntity(shownData);
            EventObject event = new EventObject(this);
            getPlugins().forEach(plugin -> plugin.afterCreateNewData(event));
        } else if (pk == null) {
            super.loadData();
        } else {
            getModel().setDataEntity(Store.load(getEntityId(), pk));
        }
    }

    /** New data that starts with the given values (a converted bill not saved yet). */
    public void setShownData(DynamicObject shownData) {
        this.shownData = shownData;
    }
}
