// Stand-in for the master data app's (kd.bd.mpdm) builder of push parameters from work orders: the
// rows of the audited component lists (om_componentlist) of the selected order rows, as the
// selected rows of a push of the given type.
package kd.bd.mpdm.common.mftorder.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MftOrderToProorderUtil {
    public static ConvertOpParameter buildParameter(IFormView listView, IBillView billView, String type) {
        Set<Object> orderEntryIds = new HashSet<>();
        if (billView == null) {
            for (ListSelectedRow row : ((BillList) listView.getControl("billlistap")).getSelectedRows()) {
                orderEntryIds.add(row.getEntryPrimaryKeyValue());
            }
        } else {
            DynamicObjectCollection rows = billView.getModel().getEntryEntity("treeentryentity");
            for (int index : ((EntryGrid) billView.getControl("treeentryentity")).getSelectRows()) {
                orderEntryIds.add(rows.get(index).getPkValue());
            }
        }
        ConvertOpParameter parameter = new ConvertOpParameter();
        parameter.setSourceEntityNumber("om_componentlist");
        parameter.setTargetEntityNumber(type);
        QFilter[] filters = {new QFilter("orderentryid", "in", orderEntryIds), new QFilter("billstatus", "=", "C")};
        for (DynamicObject found : QueryServiceHelper.query("om_componentlist", "id,stockentry.id entryid", filters)) {
            ListSelectedRow row = new ListSelectedRow(found.get("id"));
            row.setEntryEntityKey("stockentry");
            row.setEntryPrimaryKeyValue(found.get("entryid"));
            parameter.getSelectedRows().add(row);
        }
        return parameter;
    }
}
