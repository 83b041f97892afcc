/*
 * Opens the stock change log for the stock entry rows selected on the current bill when the
 * "changelog" item of the "tbmain" toolbar is clicked. registerListener subscribes to that
 * toolbar, and itemClick reads the selected rows of the "stockentry" tree grid and collects their
 * primary keys. It then shows a bos_list of om_xmfstockchangelog records in a new main tab,
 * filtered to those keys.
 */
package kd.mmc.om.formplugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public class StockChangeLogBillPlugin extends AbstractFormPlugin {

    public static final Log log = LogFactory.getLog(StockChangeLogBillPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"tbmain"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Only the "changelog" operation is handled here; any other toolbar item gets only the
        // base class handling.
        if (!StringUtils.equals("changelog", evt.getOperationKey())) {
            return;
        }
        IFormView view = this.getView();
        String entityId = view.getEntityId();
        TreeEntryGrid stockentry = view.getControl("stockentry");
        int[] selectRows = stockentry.getSelectRows();
        // With no selected row, a localized tip is shown and no list opens.
        if (selectRows.length <= 0) {
            view.showTipNotification(ResManager.loadKDString("没有选中组件信息。",
                    "StockChangeLogBillPlugin_0", "mmc-om-formplugin", new Object[0]));
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity()
                .getDynamicObjectCollection("stockentry");
        // Both arrays are sized by the selection and filled at the same index i, so a null row
        // leaves a null slot at the same position in each.
        Object[] entryIds = new Object[selectRows.length];
        String[] entryIdString = new String[selectRows.length];
        for (int i = 0; i < selectRows.length; i++) {
            int selectRow = selectRows[i];
            // Each selected row index is used directly as a position in the data entity's
            // stockentry collection.
            DynamicObject dynamicObject = dynamicObjectCollection.get(selectRow);
            if (null != dynamicObject) {
                Object pkValue = dynamicObject.getPkValue();
                entryIds[i] = pkValue;
                entryIdString[i] = pkValue.toString();
            }
        }
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
        // The default filter compares "entryidf" with the raw key objects, and an om_xmftstock
        // bill compares "stockchangeentryid" with string keys instead. For example, selected keys
        // 101 and 305 give entryidf in [101, 305], or stockchangeentryid in ["101", "305"].
        QFilter q = new QFilter("entryidf", "in", entryIds);
        if (StringUtils.equals("om_xmftstock", entityId)) {
            q = new QFilter("stockchangeentryid", "in", entryIdString);
        }
        filters.add(q);
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("om_xmfstockchangelog");
        view.showForm(listShowParameter);
    }
}
