/*
 * Drives the editing form of an outsourced production order whose lines sit in the tree entry
 * "treeentryentity". Push buttons check the selected rows, build a ConvertOpParameter for them and
 * open the "mft_botp_convertop" modal with it. Receive and cmplin pushes use linked purchase order
 * entries instead of the row checks. Changes to purorg or supplier on a row are copied to its
 * direct child rows, and the F7 pickers for those fields are limited. On an opening bill in status
 * "A", quantity edits recompute stock and report totals on the selected row, and an import
 * recomputes purauditqty and purpushqty on every row.
 */
package kd.mmc.om.formplugin.order;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bd.mpdm.common.mftorder.utils.MftOrderToProorderUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.om.common.order.OrderBusinessHelper;
import kd.mmc.om.common.utils.OMBigDecimaUtil;

/**
 * 委外单，表单插件
 */
public class OMMftOrderEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * COPY is compared with the operation key in beforeDoOperation, while DONOTHING is compared,
     * ignoring case, with the operation type.
     */
    public static final String COPY = "copy";
    public static final String DONOTHING = "donothing";

    /**
     * Fields that afterAddRow copies from the first selected row into a newly added child row,
     * refreshing each one in the grid.
     */
    public static String[] FIELDS = {"supplier", "purorg", "producedept"};

    /**
     * This plugin is registered as the before-F7 listener on the purorg and supplier controls, so
     * beforeF7Select receives both and dispatches by control key.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 采购组织
        BasedataEdit purorg = this.getView().getControl("purorg");
        purorg.addBeforeF7SelectListener(this);

        // 供应商
        BasedataEdit supplier = this.getView().getControl("supplier");
        supplier.addBeforeF7SelectListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // All six push keys below go to pushPick with the key itself as the push type, and any
        // other item gets only the base class handling.
        String operationKey = evt.getItemKey();
        switch (operationKey) {
            case "ompushpick":
            case "ompushreceive":
            case "ompushreturn":
            case "ompushomcmplin":
            case "ompushtrans":
            case "ompushreq":
                pushPick(operationKey);
                break;
            default:
                break;
        }
    }

    /**
     * 按选中分录下推
     *
     * @param type
     */
    private void pushPick(String type) {

        // 分录下标
        EntryGrid entryGrid = this.getView().getControl("treeentryentity");
        // Selection indexes of the tree grid; with nothing selected the method stops here, before
        // any parameter is built or validated.
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length == 0) {
            this.getView().showMessage(ResManager
                    .loadKDString("未选中分录", "OMMftOrderEdit_9", "mmc-om-formplugin", new Object[] {}));
            return;
        }

        // 下推
        IFormView view = this.getView();
        IBillView billView = ((IBillView)view);
        ConvertOpParameter opParameter = null;
        // Receive and cmplin pushes skip pushCheck: the parameter comes from OrderBusinessHelper
        // and the rows are the purchase order entries linked to the selected tree rows.
        if ("ompushreceive".equals(type) || "ompushomcmplin".equals(type)) {
            // 按下游采购订单分录下推，无需校验
            opParameter = OrderBusinessHelper.getReceiveConvertOpParameter(type);
            // An empty result means no pm_purorderbill entry references any selected row, which is
            // reported with the bill number.
            ListSelectedRowCollection selectedRows = this.getListSelectedRows(selectRows);
            if (selectedRows.isEmpty()) {
                String billno = this.getModel().getValue("billno").toString();
                String format = String.format(
                    ResManager.loadKDString("委外工单%s不存在下游采购订单数据。", "OMMftOrderEdit_8", "mmc-om-formplugin", new Object[] {}),
                    billno);
                this.getView().showMessage(format);
                return;
            }
            opParameter.setSelectedRows(selectedRows);
            // 委外工单关联的采购订单不存在需要下推的数据
            if (opParameter != null && opParameter.getSelectedRows().size() == 0) {
                String billno = this.getModel().getValue("billno").toString();
                String format =
                    String.format(ResManager.loadKDString("委外工单%s关联的采购订单不存在需要下推的数据。", "OMMftOrderEdit_10",
                        "mmc-om-formplugin", new Object[] {}), billno);
                this.getView().showMessage(format);
                return;
            }
        } else if ("ompushtrans".equals(type)) {
            // 调拨
            StringBuilder thisErrormsg = pushCheck();
            if (thisErrormsg.length() > 0) {
                this.getView().showMessage(
                    ResManager.loadKDString("委外工单调拨失败。", "OMMftOrderEdit_23", "mmc-om-formplugin", new Object[] {}),
                    thisErrormsg.toString(), null);
                return;
            } else {
                opParameter = MftOrderToProorderUtil.buildParameter(null, billView, type);
            }
            // 委外工单关联的委外组件清单不存在需要下推的数据
            if (opParameter != null && opParameter.getSelectedRows().size() == 0) {
                this.getView().showMessage(ResManager.loadKDString("委外工单关联的委外组件清单不存在需要下推的数据。", "OMMftOrderEdit_24",
                    "mmc-om-formplugin", new Object[] {}));
                return;
            }
        } else if ("ompushreq".equals(type)) {
            // 委外工单领料申请
            StringBuilder errorMsg = pushCheck();
            if (errorMsg.length() > 0) {
                this.getView().showMessage(
                    ResManager.loadKDString("委外工单领料申请失败。", "OMMftOrderEdit_25", "mmc-om-formplugin", new Object[] {}),
                    errorMsg.toString(), null);
                return;
            } else {
                opParameter = MftOrderToProorderUtil.buildParameter(null, billView, type);
            }
            // 委外工单关联的委外组件清单不存在需要下推的数据
            if (opParameter != null && opParameter.getSelectedRows().size() == 0) {
                this.getView().showMessage(ResManager.loadKDString("委外工单关联的委外组件清单不存在需要下推的数据。", "OMMftOrderEdit_24",
                    "mmc-om-formplugin", new Object[] {}));
                return;
            }
        } else { // 其余下推（领料、退料）
            // Reached by ompushpick and ompushreturn; the empty-result message also carries the
            // bill number.
            StringBuilder errorMsg = pushCheck();
            if (errorMsg.length() > 0) {
                this.getView().showMessage(
                    ResManager.loadKDString("委外工单领料失败。", "OMMftOrderEdit_11", "mmc-om-formplugin", new Object[] {}),
                    errorMsg.toString(), null);
                return;
            } else {
                opParameter = MftOrderToProorderUtil.buildParameter(null, billView, type);
            }
            // 委外工单关联的委外组件清单不存在需要下推的数据
            if (opParameter != null && opParameter.getSelectedRows().size() == 0) {
                String billno = this.getModel().getValue("billno").toString();
                String format = String.format(ResManager.loadKDString("委外工单%s关联的委外组件清单不存在需要下推的数据。",
                    "OMMftOrderEdit_12", "mmc-om-formplugin", new Object[] {}), billno);
                this.getView().showMessage(format);
                return;
            }
        }
        // The parameter travels to the modal as JSON under the custom key "opparam", so the
        // convert form reads its settings from that key.
        String opParameterJson = SerializationUtils.toJsonString(opParameter);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getCustomParams().put("opparam", opParameterJson);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(
            ResManager.loadKDString("下推", "OMMftOrderEdit_13", "mmc-om-formplugin", new Object[] {}));
        showParameter.setFormId("mft_botp_convertop");

        this.getView().showForm(showParameter);
    }

    /**
     * 获取选中分录关联的采购订单分录
     * 
     * @param selectRows
     *            选中的分录
     * @return
     */
    private ListSelectedRowCollection getListSelectedRows(int[] selectRows) {
        // Primary keys of the selected tree rows go into a set, so a row selected twice is queried
        // once.
        ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
        Set<Object> entryPks = new HashSet<>(4);
        for (int i = 0; i < selectRows.length; i++) {
            DynamicObject entry = this.getModel().getEntryRowEntity("treeentryentity", selectRows[i]);
            Object pkValue = entry.getPkValue();
            entryPks.add(pkValue);
        }
        // With no keys the query is skipped and an empty collection is returned, which pushPick
        // reports as having no downstream purchase order.
        if (!entryPks.isEmpty()) {
            // Matches purchase order entries whose mftorderentryid is one of the selected tree-row
            // keys; each result row becomes a ListSelectedRow with the order id, entry key
            // "billentry" and the entry id.
            QFilter qFilter = new QFilter("billentry.mftorderentryid", "in", entryPks);
            QFilter[] qFilters = new QFilter[] {qFilter};
            String algoStr = "omQueryPur";
            // try-with-resources closes the DataSet even if building a row throws; "omQueryPur" is
            // the algo key given as the first argument.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoStr, "pm_purorderbill", "id,billentry.id",
                qFilters, null)) {
                while (dataSet.hasNext()) {
                    Row next = dataSet.next();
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
     * 下推前校验选中分录的产品类型、业务状态和计划状态
     * 
     * @return
     */
    private StringBuilder pushCheck() {
        // Each selected row is checked for producttype "C", bizstatus "A" and planstatus "C".
        // Every failing check appends its own message, so one row can report up to three. Rows
        // that pass add nothing, so an empty result means every selected row passed.
        EntryGrid entryGrid = this.getView().getControl("treeentryentity");
        IDataModel model = this.getModel();
        StringBuilder tErrormsg;
        StringBuilder errorMsg = new StringBuilder();
        String msg;
        // With no selected rows the loop is skipped and an empty builder is returned, which
        // callers read as a pass.
        if (entryGrid.getSelectRows().length >= 1) {
            IBillModel billModel = (IBillModel)this.getView().getModel();
            String billNo = (String)model.getValue("billno");
            for (int i = 0; i < entryGrid.getSelectRows().length; i++) {
                tErrormsg = new StringBuilder();
                int index = entryGrid.getSelectRows()[i];
                DynamicObject entry = billModel.getEntryRowEntity("treeentryentity", index);
                String producttype = entry.getString("producttype");
                String planstatus = entry.getString("planstatus");
                String bizstatus = entry.getString("bizstatus");
                if (!"C".equals(producttype)) {
                    tErrormsg.append(ResManager.loadKDString("产品类型不为主产品", "OMMftOrderEdit_14",
                        "mmc-om-formplugin", new Object[] {}));
                }
                if (!"A".equals(bizstatus)) {
                    tErrormsg.append(ResManager.loadKDString("业务状态不为正常", "OMMftOrderEdit_15",
                        "mmc-om-formplugin", new Object[] {}));
                }
                if (!"C".equals(planstatus)) {
                    tErrormsg.append(ResManager.loadKDString("计划状态不为下达", "OMMftOrderEdit_16",
                        "mmc-om-formplugin", new Object[] {}));
                }
                if (tErrormsg.length() > 0) {
                    // The bill number and row seq are inserted in front only when the row has
                    // errors. For example, row seq 2 with producttype "B" and planstatus "A" gives
                    // one line with this prefix and two messages, ended by a newline.
                    msg = String.format(ResManager.loadKDString("委外工单： %1$s 第[%2$s]行，", "OMMftOrderEdit_22",
                        "mmc-om-formplugin", new Object[] {}), billNo, entry.get("seq"));
                    tErrormsg.insert(0, msg);
                    tErrormsg.append("\n");
                    errorMsg.append(tErrormsg);
                }
            }
        }
        return errorMsg;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // The source is read here as AbstractOperate for its key and further down as FormOperate
        // for its type and option.
        String key = ((AbstractOperate)e.getSource()).getOperateKey();
        if (COPY.equals(key)) {
            // Each tree row with a BOM is checked. A disabled BOM shows a notification with its
            // number and cancels the copy, and the loop goes on, so every disabled BOM is
            // reported.
            DynamicObjectCollection entry = this.getModel().getEntryEntity("treeentryentity");
            for (DynamicObject entryrow : entry) {
                DynamicObject bom = entryrow.getDynamicObject("bomid");
                if (bom == null) {
                    continue;
                }
                // The row's bomid only supplies the key. enable and number are reread from the
                // cached pdm_mftbom record, and rows without a BOM are skipped.
                bom = BusinessDataServiceHelper.loadSingleFromCache(bom.getPkValue(), "pdm_mftbom", "enable,number");
                String enable = bom.getString("enable");
                if ("0".equals(enable)) {
                    this.getView()
                        .showErrorNotification(
                            String.format(
                                ResManager.loadKDString("BOM %s 已禁用，不允许复制", "OMMftOrderEdit_20",
                                    "mmc-om-formplugin", new Object[] {}),
                                bom.getString("number")));
                    e.setCancel(true);
                }
            }
        }
        // 将当前treeEntryrow信息传递给操作插件
        FormOperate operate = (FormOperate)e.getSource();
        StringBuilder sb = new StringBuilder();
        if (DONOTHING.equalsIgnoreCase(operate.getType())) {
            IDataModel model = this.getView().getModel();
            String billno = (String)model.getValue("billno");
            EntryGrid entrygrid = this.getView().getControl("treeentryentity");
            int[] allSelectRows = entrygrid.getSelectRows();
            for (int rowIndex : allSelectRows) {
                // The grid selection index is used directly as the position in the entry
                // collection.
                Object entryPk = getModel().getEntryEntity("treeentryentity").get(rowIndex).getPkValue();
                sb.append(billno).append(',').append(entryPk).append("@@@");
            }
        }
        operate.getOption().setVariableValue("operateOption", sb.toString());
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Only the first added row is handled. It must have a nonzero pid, meaning a child row,
        // and a row must be selected, which supplies the values. The grid is refreshed at seq
        // minus one, so seq 5 refreshes index 4.
        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        TreeEntryGrid entity = this.getView().getControl("treeentryentity");
        int[] selectRows = entity.getSelectRows();
        if (selectRows.length > 0 && rowDataEntities.length > 0) {
            DynamicObject dataEntity = rowDataEntities[0].getDataEntity();
            Object pid = dataEntity.get("pid");
            if (pid != null && Long.parseLong(pid.toString()) != 0l) {
                for (String field : FIELDS) {
                    dataEntity.set(field, getModel().getValue(field, selectRows[0]));
                    this.getView().updateView(field, dataEntity.getInt("seq") - 1);
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Dispatches by the key of the control that raised the event; keys other than purorg and
        // supplier are ignored.
        Control con = (Control)e.getSource();
        String key = con.getKey();
        switch (key) {
            case "purorg":
                beforePurOrgF7Select(e);
                break;
            case "supplier":
                beforeSupplierF7Select(e);
            default:
                break;
        }
    }

    /**
     * 字段属性值变更事件
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The purorg or supplier cascade runs first, and then the opening-bill recalculation is
        // checked whichever field changed.
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        switch (name) {
            case "purorg":
                purOrgChanged(e);
                break;
            case "supplier":
                supplierChanged(e);
                break;
        }

        // 期初单据且为暂存状态时，同步计算数量
        Object isinitbill = getModel().getValue("isinitbill");
        // 开启初始化
        if (isinitbill != null && Boolean.parseBoolean(isinitbill.toString())) {
            Object billstatus = this.getModel().getValue("billstatus");
            if ("A".equals(billstatus)) {
                initBillPropertyChanged(e);
            }
        }
    }

    /**
     * Only the first ChangeData is used. The changed row's supplier is cleared, because the
     * supplier picker depends on the row's purorg. Rows whose pid equals this row's id receive the
     * new purorg and a cleared supplier, so only direct children are updated, not grandchildren.
     */
    private void purOrgChanged(PropertyChangedArgs e) {
        ChangeData[] changeSet = e.getChangeSet();
        ChangeData changeData = changeSet[0];
        String name = e.getProperty().getName();
        DynamicObject dataEntity = changeData.getDataEntity();

        // The values are set directly on the entities between beginInit and endInit, and each
        // changed cell is refreshed with updateView at seq minus one.
        this.getModel().beginInit();
        dataEntity.set("supplier", null);
        this.getView().updateView("supplier", dataEntity.getInt("seq") - 1);
        DynamicObjectCollection treeentryentity = this.getModel().getEntryEntity("treeentryentity");
        treeentryentity.stream().filter(a -> a.getLong("pid") == dataEntity.getLong("id")).forEach(a -> {
            a.set(name, dataEntity.get(name));
            a.set("supplier", null);
            this.getView().updateView(name, a.getInt("seq") - 1);
            this.getView().updateView("supplier", a.getInt("seq") - 1);
        });
        this.getModel().endInit();
    }

    /**
     * Copies the new supplier of the first changed row to its direct children (pid equal to its
     * id), refreshing each child's cell; nothing is cleared here.
     */
    private void supplierChanged(PropertyChangedArgs e) {
        ChangeData[] changeSet = e.getChangeSet();
        ChangeData changeData = changeSet[0];
        String name = e.getProperty().getName();
        DynamicObject dataEntity = changeData.getDataEntity();

        this.getModel().beginInit();
        DynamicObjectCollection treeentryentity = this.getModel().getEntryEntity("treeentryentity");
        treeentryentity.stream().filter(a -> a.getLong("pid") == dataEntity.getLong("id")).forEach(a -> {
            a.set(name, dataEntity.get(name));
            this.getView().updateView(name, a.getInt("seq") - 1);
        });
        this.getModel().endInit();
    }

    /**
     * 采购组织只允许单选
     * 
     * @param e
     */
    private void beforePurOrgF7Select(BeforeF7SelectEvent e) {
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // Single selection is forced only when the picker opens as a list; other show parameters
        // are left unchanged.
        if (formShowParameter instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter)formShowParameter;

            listShowParameter.setMultiSelect(false);
        }
    }

    /**
     * 未选择采购组织时不允许选择供应商
     * 
     * @param e
     */
    private void beforeSupplierF7Select(BeforeF7SelectEvent e) {
        // The purorg of the row being edited is checked; when it is empty the picker is cancelled
        // and a tip asks the user to choose it first.
        int row = e.getRow();
        Object value = this.getModel().getValue("purorg", row);
        if (value == null) {
            e.setCancel(true);
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择\"采购组织\"。", "OMMftOrderEdit_21", "mmc-om-formplugin", new Object[] {}));
        }

    }

    /**
     * 期初单据数量字段变更后，重新计算库存数量或报工数量
     */
    private void initBillPropertyChanged(PropertyChangedArgs e) {

        IDataEntityProperty property = e.getProperty();
        String name = property.getName();

        // The three inbound quantity fields trigger the stock total and the six report fields
        // trigger the report totals; any other field changes nothing.
        switch (name) {
            case "entryquainwaqty":
            case "entryunquainwaqty":
            case "entryscrinwaqty":
                calculateStockQty();
                break;
            case "entryqualifiedqty":
            case "entryacceptqty":
            case "entryworkwasteqty":
            case "entrymtlcostqty":
            case "entryreworkqty":
            case "entryrepairqty":
                calculateRptQty();
                break;

        }
    }

    /**
     * 计算库存数量 库存数量=合格品入库数量+非合格品入库数量+报废品入库量
     */
    private void calculateStockQty() {
        // Works only on the first selected tree row and returns when no row is selected.
        EntryGrid entryGrid = this.getView().getControl("treeentryentity");
        if (entryGrid.getSelectRows().length == 0) {
            return;
        }

        int entryIndex = entryGrid.getSelectRows()[0];
        if (entryIndex == -1) {
            return;
        }
        // The entry quantity fields are read without a row index and converted through
        // OMBigDecimaUtil before they are added together.
        BigDecimal entryquainwaqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entryquainwaqty"));
        BigDecimal entryunquainwaqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entryunquainwaqty"));
        BigDecimal entryscrinwaqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entryscrinwaqty"));

        // 分录-计算库存数量
        BigDecimal entrystockqty = entryquainwaqty.add(entryunquainwaqty).add(entryscrinwaqty);
        this.getModel().setValue("entrystockqty", entrystockqty);

        // 树分录-计算库存数量
        this.getModel().setValue("quainwaqty", entryquainwaqty, entryIndex);
        this.getModel().setValue("unquainwaqty", entryunquainwaqty, entryIndex);
        this.getModel().setValue("scrinwaqty", entryscrinwaqty, entryIndex);
        this.getModel().setValue("stockqty", entrystockqty, entryIndex);

        //// 树分录 计算数量
        this.getModel().setValue("purauditqty", entrystockqty, entryIndex);
        this.getModel().setValue("purpushqty", entrystockqty, entryIndex);
    }

    /**
     * 计算报工数量 报工数量=合格数量+接受数量+工废数量+料废数量+返工品数量+维修品数量，报废数量=料废数量+工废数量
     */
    private void calculateRptQty() {
        // Like calculateStockQty, this updates only the first selected tree row and returns when
        // none is selected.
        EntryGrid entryGrid = this.getView().getControl("treeentryentity");
        if (entryGrid.getSelectRows().length == 0) {
            return;
        }

        int entryIndex = entryGrid.getSelectRows()[0];
        if (entryIndex == -1) {
            return;
        }
        BigDecimal entryqualifiedqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entryqualifiedqty"));
        BigDecimal entryacceptqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entryacceptqty"));
        BigDecimal entryworkwasteqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entryworkwasteqty"));
        BigDecimal entrymtlcostqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entrymtlcostqty"));
        BigDecimal entryreworkqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entryreworkqty"));
        BigDecimal entryrepairqty = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("entryrepairqty"));

        // 分录 设置报工数量、报废数量
        BigDecimal entryrptqty =
            entryqualifiedqty.add(entryacceptqty).add(entryworkwasteqty).add(entrymtlcostqty).add(entryreworkqty)
                .add(entryrepairqty);
        this.getModel().setValue("entryrptqty", entryrptqty);
        this.getModel().setValue("entryreportqty", entryrptqty);

        // The scrap total counts only material waste and work waste, so the example above gives 3.
        BigDecimal entryscrapqty = entrymtlcostqty.add(entryworkwasteqty);
        this.getModel().setValue("entryscrapqty", entryscrapqty);

        // 树分录设置各明细数量
        this.getModel().setValue("qualifiedqty", entryqualifiedqty, entryIndex);
        this.getModel().setValue("acceptqty", entryacceptqty, entryIndex);
        this.getModel().setValue("workwasteqty", entryworkwasteqty, entryIndex);
        this.getModel().setValue("mtlcostqty", entrymtlcostqty, entryIndex);
        this.getModel().setValue("reworkqty", entryreworkqty, entryIndex);
        this.getModel().setValue("repairqty", entryrepairqty, entryIndex);
        // 树分录设置报工数量、报废数量
        this.getModel().setValue("rptqty", entryrptqty, entryIndex);
        this.getModel().setValue("reportqty", entryrptqty, entryIndex);
        this.getModel().setValue("scrapqty", entryscrapqty, entryIndex);
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        // After import, every tree row, selected or not, gets purauditqty and purpushqty from its
        // own quainwaqty, unquainwaqty and scrinwaqty. For example, 5 + 0 + 1 gives 6 in both
        // fields; stockqty is not touched here.
        super.afterImportData(e);
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity("treeentryentity");
        for (DynamicObject entry : entryColl) {
            BigDecimal entryquainwaqty = OMBigDecimaUtil.toBigDecimal(entry.get("quainwaqty"));
            BigDecimal entryunquainwaqty = OMBigDecimaUtil.toBigDecimal(entry.get("unquainwaqty"));
            BigDecimal entryscrinwaqty = OMBigDecimaUtil.toBigDecimal(entry.get("scrinwaqty"));
            BigDecimal qty = entryquainwaqty.add(entryunquainwaqty).add(entryscrinwaqty);
            entry.set("purauditqty", qty);
            entry.set("purpushqty", qty);
        }
    }

}
