// Stand-in for the platform host's (kd.bos) base of list plug-ins.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return this.<BillList>getControl("billlistap").getSelectedRows();
    }
}
