/*
 * Opens the upstream bills of a form. It reads the link rows stored on the bills themselves and
 * collects the source bill ids for each source entity. It then opens one list tab per source
 * entity, filtered to those ids. A form with a billlistap control is treated as a list and reads
 * its selected bills; any other form is treated as an edit view of one bill. The entity name given
 * at construction is used both to load bills and to read the link metadata.
 */
package kd.mmc.om.common.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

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
     * (the link set of this entity: the "_lk" rows of each linked entry, or of the bill for the
     * head) and the source bills they name, shown as a list of each source entity filtered to them.
     */
    public void invokeOperation() {
        List<DynamicObject> bills = new ArrayList<>();
        BillList billList = view.getControl("billlistap");
        if (billList != null) {
            for (ListSelectedRow row : billList.getSelectedRows()) {
                // Selected rows are loaded in full by primary key, because the link rows are read
                // from the loaded bill; a row whose bill does not load is skipped.
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), entityName);
                if (bill != null) {
                    bills.add(bill);
                }
            }
        } else {
            // The model's current bill is used as it stands, without loading it again.
            bills.add(view.getModel().getDataEntity(true));
        }
        // The insertion-ordered map and sets keep sources in the order first met, so tabs open in
        // that order and an id appears once per filter.
        Map<String, Set<Object>> sourceIds = new LinkedHashMap<>();
        for (LinkSetItemElement item : ConvertMetaServiceHelper.loadLinkSet(entityName).getItems()) {
            String entry = item.getParentEntityKey();
            for (DynamicObject bill : bills) {
                // 表头关联关系行在单据上，分录关联关系行在分录行上
                List<DynamicObject> rows = "billhead".equals(entry) ? Collections.singletonList(bill)
                        : bill.containsProperty(entry) ? bill.getDynamicObjectCollection(entry)
                        : Collections.<DynamicObject>emptyList();
                for (DynamicObject row : rows) {
                    // Rows without this link collection are skipped rather than read, for example
                    // when the item names an entry whose rows lack it.
                    if (!row.containsProperty(item.getLinkEntityKey())) {
                        continue;
                    }
                    for (DynamicObject link : row.getDynamicObjectCollection(item.getLinkEntityKey())) {
                        // Each sbillid goes under every source entity the item lists, so an item
                        // with two sources puts the same id into both filters.
                        for (String source : item.getSourceEntityNumbers()) {
                            sourceIds.computeIfAbsent(source, k -> new LinkedHashSet<>()).add(link.get("sbillid"));
                        }
                    }
                }
            }
        }
        // With no link rows at all there is nothing to open, so a tip is shown instead of empty
        // tabs.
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
