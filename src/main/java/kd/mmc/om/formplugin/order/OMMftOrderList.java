/*
 * Handles the list of outsourced work orders in the "om_mftorder" bill. It reloads the list after
 * certain operations. It also turns six toolbar push buttons into a modal "mft_botp_convertop"
 * dialog. For receive and complete-in pushes, the list selection is swapped for the linked
 * "pm_purorderbill" entries. Pick, return, requisition and transfer pushes first validate each
 * selected entry in pushCheck and then build the parameter with MftOrderToProorderUtil. Both paths
 * work on entry primary keys from the selected rows of the "billlistap" control, so the user must
 * select at the entry level.
 */
package kd.mmc.om.formplugin.order;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bd.mpdm.common.mftorder.utils.MftOrderToProorderUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.om.common.order.OrderBusinessHelper;

/**
 * <p>
 *  委外工单原生List
 * </p>
 *
 */
public class OMMftOrderList extends AbstractListPlugin {
    /**
     * Key of the list control; afterDoOperation refreshes it and pushPick reads its selected rows.
     */
    private static final String BILLLISTAP = "billlistap";

    /**
     * Operation keys that trigger a list refresh after they run; any other operation leaves the
     * list as it is.
     */
    private static final String[] OP_KEYS = {"invalid", "planconfirm", "transmit", "untransmit",
            "beginwork", "unbeginwork", "endwork", "unendwork", "hangup", "unhangup",
            "shut", "unshut", "calmaterial"};

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        BillList billList = this.getControl(BILLLISTAP);
        String key = e.getOperateKey();
        // A linear scan over the thirteen keys above; a key that is not in the array skips the
        // refresh.
        if (Arrays.asList(OP_KEYS).contains(key)){
            billList.refresh();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // All six push buttons go to one method, which uses the item key to choose how the
        // conversion parameter is built.
        switch (itemKey) {
            case "ompushpick":
            case "ompushreceive":
            case "ompushreturn":
            case "ompushomcmplin":
            case "ompushtrans":
            case "ompushreq":
                this.pushPick(itemKey);
                break;
            default:
                break;
        }
    }

    /**
     * Each early return shows a message and opens no dialog; only a branch that reaches the end
     * serializes the parameter and opens the push form.
     */
    private void pushPick(String type){
        BillList billList = this.getControl(BILLLISTAP);
        ListSelectedRowCollection selects = billList.getSelectedRows();
        IFormView view = this.getView();
        // Covers both a null collection and an empty selection before any branch tries to read
        // entry keys.
        if (null == selects || selects.size() == 0) {
            view.showMessage(ResManager.loadKDString("请选择要执行的数据", "OMMftOrderList_9", "mmc-om-formplugin", new Object[0]));
            return;
        }

        ConvertOpParameter opParameter = null;
        // For these two types the pushed source is the purchase order entry, not the work order.
        // The selection is therefore rebuilt from the purchase order lines linked to the selected
        // entries.
        if("ompushreceive".equals(type) || "ompushomcmplin".equals(type)) {
            //从委外工单关联的采购订单分录下推
            opParameter = OrderBusinessHelper.getReceiveConvertOpParameter(type);
            ListSelectedRowCollection selectedRows = getListSelectedRows(selects);
            // Empty when no selected row carries an entry key, or when no purchase order entry
            // points back to the selected entries.
            if (selectedRows.isEmpty()){
                String format = String.format(ResManager.loadKDString("委外工单不存在下游采购订单数据。", "OMMftOrderList_8", "mmc-om-formplugin", new Object[0]));
                view.showMessage(format);
                return;
            }
            opParameter.setSelectedRows(selectedRows);
            if(opParameter != null && opParameter.getSelectedRows().size() == 0){
                view.showMessage(ResManager.loadKDString("委外工单关联的采购订单不存在需要下推的数据。", "OMMftOrderList_10",  "mmc-om-formplugin", new Object[0]));
                return;
            }
        }else if("ompushpick".equals(type) || "ompushreturn".equals(type)){
            // Every entry must pass validation before any parameter is built. The failure title
            // goes in the message and the per-entry reasons go in the detail text.
            StringBuilder thisErrormsg = pushCheck(selects);
            if (thisErrormsg.length() > 0){
                view.showMessage(ResManager.loadKDString("委外工单领料失败。","OMMftOrderList_11", "mmc-om-formplugin", new Object[0]),thisErrormsg.toString(),null);
                return;
            }
            // Gets the view and the push type, not the checked selection.
            opParameter = MftOrderToProorderUtil.buildParameter(view, null, type);
            // A null parameter skips this check and continues to serialization.
            if(opParameter != null && opParameter.getSelectedRows().size() == 0){
                view.showMessage(ResManager.loadKDString("委外工单关联的委外组件清单不存在需要下推的数据。", "OMMftOrderList_12",  "mmc-om-formplugin", new Object[0]));
                return;
            }
        }else if("ompushreq".equals(type)){
            StringBuilder thisErrormsg = pushCheck(selects);
            if (thisErrormsg.length() > 0){
                view.showMessage(ResManager.loadKDString("委外工单领料申请失败。","OMMftOrderList_23", "mmc-om-formplugin", new Object[0]),thisErrormsg.toString(),null);
                return;
            }
            opParameter = MftOrderToProorderUtil.buildParameter(view, null, type);
            if(opParameter != null && opParameter.getSelectedRows().size() == 0){
                view.showMessage(ResManager.loadKDString("委外工单关联的委外组件清单不存在需要下推的数据。", "OMMftOrderList_12",  "mmc-om-formplugin", new Object[0]));
                return;
            }
        }else if("ompushtrans".equals(type)){
            StringBuilder thisErrormsg = pushCheck(selects);
            if (thisErrormsg.length() > 0){
                view.showMessage(ResManager.loadKDString("委外工单调拨失败。","OMMftOrderList_21", "mmc-om-formplugin", new Object[0]),thisErrormsg.toString(),null);
                return;
            }
            opParameter = MftOrderToProorderUtil.buildParameter(view, null, type);
            if(opParameter != null && opParameter.getSelectedRows().size() == 0){
                view.showMessage(ResManager.loadKDString("委外工单关联的委外组件清单不存在需要下推的数据。", "OMMftOrderList_12",  "mmc-om-formplugin", new Object[0]));
                return;
            }
        }
        // The dialog reads the serialized parameter from the custom parameter "opparam", so that
        // key must match what the form expects.
        String opParameterJson = SerializationUtils.toJsonString(opParameter);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getCustomParams().put("opparam", opParameterJson);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("下推", "OMMftOrderList_13", "mmc-om-formplugin", new Object[0]));
        showParameter.setFormId("mft_botp_convertop");
        view.showForm(showParameter);
    }

    /**
     * 查询所选委外工单分录关联的采购订单分录
     */
    private ListSelectedRowCollection getListSelectedRows(ListSelectedRowCollection selects){
        ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

        // The set removes duplicate entry keys. Rows with no entry key, such as a header-only
        // selection, add nothing.
        Set<Object> entryPks = new HashSet<>(4);
        for (int i = 0; i < selects.size(); i++) {
            ListSelectedRow row = selects.get(i);
            Object entryPk = row.getEntryPrimaryKeyValue();
            if (entryPk != null) {
                entryPks.add(entryPk);
            }
        }
        if (!entryPks.isEmpty()) {
            // Matches purchase order entries whose link field holds one of the selected work order
            // entry ids.
            QFilter qFilter = new QFilter("billentry.mftorderentryid", "in", entryPks);
            QFilter[] qFilters = {qFilter};
            String algoStr = "omQueryPur";
            // Try-with-resources closes the data set even if reading fails. Each result row is one
            // purchase order entry: two selected work order entries, each linked to one purchase
            // line, give two rows.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoStr, "pm_purorderbill", "id,billentry.id", qFilters, null)){
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
                    // Setting the entry entity key and entry id makes the conversion run per
                    // purchase order line rather than per whole bill.
                    ListSelectedRow row = new ListSelectedRow(next.get("id"));
                    row.setEntryEntityKey("billentry");
                    row.setEntryPrimaryKeyValue(next.get("billentry.id"));
                    selectedRows.add(row);
                }
            }
        }
        return selectedRows;
    }


    /**
     * Returns the accumulated reasons, and an empty builder means the check passed. An empty
     * selection also returns an empty builder.
     */
    private StringBuilder pushCheck(ListSelectedRowCollection selects) {
        StringBuilder thisErrormsg = new StringBuilder();
        if(!selects.isEmpty()) {
            //判断是否删除行，出现空指针时引导检查数据准确性
            Set<Object> entryPkSet = new HashSet<>(selects.size());
            for (ListSelectedRow row : selects) {
                Object entryPk = row.getEntryPrimaryKeyValue();
                if (entryPk != null) {
                    entryPkSet.add(entryPk);
                }
            }
            // Returned at once with a single message, because without entry keys no entry can be
            // queried.
            if (entryPkSet.isEmpty()) {
                thisErrormsg.append(ResManager.loadKDString("无法获取单据分录的主键，请检查列表数据的准确性。",
                        "OMMftOrderList_22", "mmc-om-formplugin", new Object[0]));
                return thisErrormsg;
            }

            // Reads the bill number, sequence and the three status fields of each selected tree
            // entry, with aliases so the rows can be read by short names.
            QFilter qfilter = new QFilter("treeentryentity.id", "in", entryPkSet);
            try (DataSet ds = QueryServiceHelper.queryDataSet("mmc-OMMftOrderList-getDataMap",
                    "om_mftorder",
                    "billno,treeentryentity.id entryid,treeentryentity.producttype producttype ,treeentryentity.planstatus planstatus ,treeentryentity.bizstatus bizstatus ,treeentryentity.seq seq",
                    new QFilter[]{qfilter},""
            ))
            {
                //校验产品类型、业务状态和计划状态
                while (ds.hasNext()) {
                    Row dsRow = ds.next();
                    String producttype = dsRow.getString("producttype");
                    String planstatus = dsRow.getString("planstatus");
                    String bizstatus = dsRow.getString("bizstatus");

                    // Reasons are collected per entry so they can get one shared prefix. An entry
                    // can fail more than one rule, and its reasons are joined in the order type,
                    // business status, plan status.
                    StringBuilder tErrormsg = new StringBuilder();
                    // An entry passes only if producttype is "C", bizstatus is "A" and planstatus
                    // is "C". For example, "C", "A", "B" produces only the plan-status reason.
                    if (!"C".equals(producttype)) {
                        tErrormsg.append(ResManager.loadKDString("产品类型不为主产品", "OMMftOrderList_14", "mmc-om-formplugin", new Object[0]));
                    }

                    if (!"A".equals(bizstatus)) {
                        tErrormsg.append(ResManager.loadKDString("业务状态不为正常", "OMMftOrderList_15", "mmc-om-formplugin", new Object[0]));
                    }

                    if (!"C".equals(planstatus)) {
                        tErrormsg.append(ResManager.loadKDString("计划状态不为下达", "OMMftOrderList_16", "mmc-om-formplugin", new Object[0]));
                    }
                    if (tErrormsg.length() > 0) {
                        // Prefixes the bill number and row sequence. For example, bill number X at
                        // seq 3 becomes "委外工单： X 第[3]行，" followed by the reasons.
                        String msg = String.format(ResManager.loadKDString("委外工单： %1$s 第[%2$s]行，", "OMMftOrderList_20", "mmc-om-formplugin", new Object[0]),
                        dsRow.getString("billno"),dsRow.getInteger("seq"));
                        tErrormsg.insert(0,msg);
                        // Ends each failing entry with a newline, so the detail text shows one
                        // line per entry.
                        tErrormsg.append("\n");
                        thisErrormsg.append(tErrormsg);
                    }
                }
            }
        }
        return thisErrormsg;
    }
}
