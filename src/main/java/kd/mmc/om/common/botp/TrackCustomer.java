package kd.mmc.om.common.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.Convert;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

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

    /**
     * The bills of the view (the edit view's bill, or the list's selected bills), their link rows
     * (the "_lk" rows of the target entry of each conversion rule into this entity) and the source
     * bills they name, shown as a list of each source entity filtered to them.
     */
    public void invokeOperation() {
        List<DynamicObject> bills = new ArrayList<>();
        BillList billList = view.getControl("billlistap");
        if (billList != null) {
            for (ListSelectedRow row : billList.getSelectedRows()) {
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), entityName);
                if (bill != null) {
                    bills.add(bill);
                }
            }
        } else {
            bills.add(view.getModel().getDataEntity(true));
        }
        Map<String, Set<Object>> sourceIds = new LinkedHashMap<>();
        for (JSONObject rule : Convert.rules()) {
            if (!entityName.equals(rule.getString("target")) || !rule.containsKey("plugins")) {
                continue;
            }
            String entry = Convert.linkParent(rule);
            for (DynamicObject bill : bills) {
                if (!bill.containsProperty(entry)) {
                    continue;
                }
                for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
                    if (!row.containsProperty(entry + "_lk")) {
                        continue;
                    }
                    for (DynamicObject link : row.getDynamicObjectCollection(entry + "_lk")) {
                        sourceIds.computeIfAbsent(rule.getString("source"), k -> new LinkedHashSet<>())
                                .add(link.get("sbillid"));
                    }
                }
            }
        }
        if (sourceIds.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("没有上游单据。", "TrackCustomer_0", "mmc-om-common"));
            return;
        }
        for (Map.Entry<String, Set<Object>> source : sourceIds.entrySet()) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId("bos_list");
            parameter.setBillFormId(source.getKey());
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.getListFilterParameter().getQFilters()
                    .add(new QFilter("id", "in", new ArrayList<>(source.getValue())));
            view.showForm(parameter);
        }
    }
}
