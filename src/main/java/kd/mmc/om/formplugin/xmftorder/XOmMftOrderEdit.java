/*
 * Backs the edit form of a manufacturing-order bill whose tree entry rows can point at rows of an
 * om_mftorder source order. Before binding, updatePID copies the source rows' parent links and
 * status fields onto matching rows. After binding and after save, setEntryEnable locks fields on
 * each row according to its change type. Source bill numbers, whether typed, picked from a
 * filtered list, or opened by hyperlink, are resolved against om_mftorder. A page-cache flag
 * stored under XMFTORDERX stops propertyChanged from handling values the plugin writes itself. On
 * import, an empty planpreparetime is filled from planbegintime.
 */
package kd.mmc.om.formplugin.xmftorder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.om.common.order.consts.OmManuBillConsts;
import kd.mmc.om.common.stock.utils.MetaDataHelper;
import kd.mmc.om.formplugin.order.enums.ChangeTypeEnum;
import kd.mmc.om.formplugin.order.enums.ManuBillBizStatusEnum;
import kd.mmc.om.formplugin.order.enums.ManuBillPlanStatusEnum;
import kd.mmc.om.formplugin.order.enums.ManuBillProductTypeEnum;

/**
 * The plugin is its own listener for tree-grid row clicks and hyperlinks and for field clicks; the
 * F7 handler at the end of the class has an empty body.
 */
public class XOmMftOrderEdit extends AbstractBillPlugIn implements ClickListener, RowClickEventListener, HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Page-cache key for a re-entrancy flag: while its value is "true", propertyChanged returns at
     * once. Code that writes fields itself sets the flag first and resets it to FALSE afterwards.
     */
    private final static String XMFTORDERX = "xommftorderX";
    /**
     * The flag is kept in the page cache as text, so "false" clears it and only the exact string
     * "true" counts as set.
     */
    private final static String FALSE = "false";
    @Override
    public void registerListener(EventObject e) {
        // Row clicks and hyperlink clicks on treeentryentity are routed to entryRowClick and
        // hyperLinkClick. Clicks on both srcbillid and srcbillno reach click(), but click() acts
        // only on srcbillno.
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("treeentryentity");
        entryGrid.addRowClickListener(this);
        entryGrid.addHyperClickListener(this);
        //单据单号添加弹单事件
        this.addClickListeners("srcbillid");
        this.addClickListeners("srcbillno");
    }
    @Override
    public void beforeBindData(EventObject e) {
        // Runs before binding so that the copied pid and status values are what the grid first
        // shows.
        this.updatePID();
        // Clears the dirty state so the values written by updatePID do not count as unsaved user
        // edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        // Both branches make the same check. A missing org and a missing transactiontype each add
        // a message fragment, and a closing sentence is appended only when at least one fragment
        // exists. The tip is then shown and the operation cancelled. Example: draw with both
        // values empty gives three fragments and a cancel. Any other operation key passes through
        // unchecked.
        FormOperate op = (FormOperate) e.getSource();
        //如果是行上选单
        if (StringUtils.equals("draw", op.getOperateKey())) {
            Object org = this.getModel().getValue("org");
            Object tran = this.getModel().getValue("transactiontype");
            StringBuilder err = new StringBuilder();
            if (org == null) {
                err.append(ResManager.loadKDString("生产组织为空，", "XOmMftOrderEdit_0", "mmc-om-formplugin"));
            }
            if (tran == null) {
                err.append(ResManager.loadKDString("生产事务类型为空，", "XOmMftOrderEdit_1", "mmc-om-formplugin"));
            }
            if (err.length() > 0) {
                err.append(ResManager.loadKDString("不允许选单。", "XOmMftOrderEdit_2", "mmc-om-formplugin"));
                this.getView().showTipNotification(err.toString());
                e.setCancel(true);
            }
        } else if (StringUtils.equals("newentry", op.getOperateKey())) { //如果是行上增行
            Object org = this.getModel().getValue("org");
            Object tran = this.getModel().getValue("transactiontype");
            StringBuilder err = new StringBuilder();
            if (org == null) {
                err.append(ResManager.loadKDString("生产组织为空，", "XOmMftOrderEdit_0", "mmc-om-formplugin"));
            }
            if (tran == null) {
                err.append(ResManager.loadKDString("生产事务类型为空，", "XOmMftOrderEdit_1", "mmc-om-formplugin"));
            }
            if (err.length() > 0) {
                err.append(ResManager.loadKDString("不允许增行。", "XOmMftOrderEdit_3", "mmc-om-formplugin"));
                this.getView().showTipNotification(err.toString());
                e.setCancel(true);
            }
        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Leaves at once while the guard is set. This covers values written under the guard, such
        // as those from closedCallBack, from the cancel branch of confirmCallBack, and from
        // setOrderInfo below.
        if ("true".equals(this.getPageCache().get(XMFTORDERX))) {
            return;
        }
        // Setting the guard for the whole handler stops the setValue calls made here
        // (setOrderInfo, restoring the old type) from entering this method again. It is reset at
        // the end and on the early return.
        this.getPageCache().put(XMFTORDERX, "true");
        // The changed row; the srcbillno branch reads and writes at that index.
        int currentIndex = e.getChangeSet()[0].getRowIndex();//获取当前行下标
        if ("transactiontype".equals(key) )
        {
            DynamicObject newObj = (DynamicObject) e.getChangeSet()[0].getNewValue();
            DynamicObject oldObj = (DynamicObject) e.getChangeSet()[0].getOldValue();
            String oldtran = "";
            //数据清空不充许
            if (newObj == null) {
                this.getPageCache().put(XMFTORDERX, "true");
                this.getModel().setValue("transactiontype", oldObj);
                this.getView()
                        .showTipNotification(ResManager.loadKDString("生产事务类型不允许清空。", "XOmMftOrderEdit_4", "mmc-om-formplugin"));
                this.getPageCache().put(XMFTORDERX, FALSE);
                return;
            }
            // Both ids are cached as strings. An old value of null is stored as an empty string.
            String newtran = newObj.getPkValue().toString();
            if(oldObj!=null){
                oldtran = oldObj.getPkValue().toString();
            }
            // confirmCallBack later writes one of these two ids back, depending on the user's
            // answer.
            this.getPageCache().put("newXOrderObj", newtran);
            this.getPageCache().put("oldXOrderObj", oldtran);
            //和缓存事务类型比较是否发生变化
            if (oldObj != null && !newtran.equals(this.getPageCache().get("oldXOrderObj"))) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("tranChange", this);
                String confirmTip = ResManager.loadKDString("生产事务类型切换，将清除单据信息，是否确认切换？", "XOmMftOrderEdit_5",
                        "mmc-om-formplugin");
                this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                        confirmCallBacks);

            }
        }
        else if ("srcbillno".equals(key))
        {
            //找出来单单号
            String orderno = (String) this.getModel().getValue("srcbillno", currentIndex);
            // A blank number clears both srcbillid and srcbillno on the row in the else branch.
            if (!StringUtils.isBlank(orderno)) {
                //根据单号获取单据的ID
                QFilter filter = new QFilter("billno", QCP.equals, orderno);
                // getOrderFilter returns a fresh mutable list, so the bill-number condition can be
                // added to it. The lookup then needs status, audit, transaction-type and org to
                // match as well.
                List<QFilter> filters = this.getOrderFilter();
                filters.add(filter);
                QFilter[] filterArray = new QFilter[filters.size()];
                //查看生产工单单据是否存在
                DynamicObject order = BusinessDataServiceHelper.loadSingle("om_mftorder", "",
                        filters.toArray(filterArray));
                //如果工单不存在
                if (order == null) {
                    //清空来源工单信息
                    this.setOrderInfo(null, currentIndex);
                } else {
                    //工单存在，查出数据库的数据
                    DynamicObject mftorder = BusinessDataServiceHelper.loadSingle(order.getPkValue(),
                            "om_mftorder");
                    //设置来源工单信息
                    this.setOrderInfo(mftorder, currentIndex);
                }
            }else {
                //清空来源工单信息
                this.setOrderInfo(null, currentIndex);
            }
        }
        // Resets the guard so later user edits are handled again.
        this.getPageCache().put(XMFTORDERX, FALSE);
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // A "tranChange" result of Yes deletes every tree row. It always deletes index 0, because
        // each deletion shifts the remaining rows up; with 3 rows, three deletes at 0 empty the
        // grid. Deleting at i would skip every other row.
        if (StringUtils.equals("tranChange", messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                int entryNum = this.getModel().getEntryRowCount("treeentryentity");
                for (int i = 0; i < entryNum; i++) {
                    this.getModel().deleteEntryRow("treeentryentity", 0);
                }
                this.showEntryDetial();
                // Writes the cached new id back as the transaction type after the entry fields are
                // cleared.
                this.getModel().setValue("transactiontype", this.getPageCache().get("newXOrderObj"));
            } else {
                this.getPageCache().put(XMFTORDERX, "true");
                // On cancel, the old id is restored under the guard so that the restore does not
                // prompt again.
                this.getModel().setValue("transactiontype", this.getPageCache().get("oldXOrderObj"));
                this.getPageCache().put(XMFTORDERX, FALSE);
            }
        }
    }
    /**
     * Clears a fixed set of entry-prefixed fields with setValue without a row index, then disables
     * several of them through lockSomeControls.
     */
    private void showEntryDetial() {
        //清空行信息并锁定部分字段
        this.getModel().setValue("entrymaterial", null);
        this.getModel().setValue("entrybatchno", null);
        this.getModel().setValue("entryauxproperty", null);
        this.getModel().setValue("entryyieldrate", null);
        this.getModel().setValue("entryestscrapqty", null);
        this.getModel().setValue("entryinwardept", null);
        this.getModel().setValue("entrywarehouse", null);
        this.getModel().setValue("entrylocation", null);
        this.getModel().setValue("entryiscontrolqty", null);
        this.getModel().setValue("entryinwarmax", null);
        this.getModel().setValue("entryinwarmin", null);
        this.getModel().setValue("entryrcvinhighlimit", null);
        this.getModel().setValue("entryrcvinlowlimit", null);
        this.getModel().setValue("entryoutputoperation", null);
        this.getModel().setValue("entryrptqty", null);
        this.getModel().setValue("entryreportqty", null);
        this.getModel().setValue("entryworkwasteqty", null);
        this.getModel().setValue("entrymtlcostqty", null);
        this.getModel().setValue("entryqualifiedqty", null);
        this.getModel().setValue("entryunqualifiedqty", null);
        this.getModel().setValue("entryscrapqty", null);
        this.getModel().setValue("entryrepairqty", null);
        this.getModel().setValue("entryreworkqty", null);
        this.getModel().setValue("entrypickingpairs", null);
        this.getModel().setValue("entrystockqty", null);
        this.getModel().setValue("entryquainwaqty", null);
        this.getModel().setValue("entryunquainwaqty", null);
        this.getModel().setValue("entryscrinwaqty", null);
        this.getModel().setValue("entryrepinwaqty", null);
        this.getModel().setValue("entryplansuretime", null);
        this.getModel().setValue("entrytransmittime", null);
        this.getModel().setValue("entrystartworktime", null);
        this.getModel().setValue("entryendworktime", null);
        this.getModel().setValue("entryclosetime", null);
        this.getModel().setValue("entrycompletime", null);
        this.getModel().setValue("entrysourcebilltype", null);
        this.getModel().setValue("entrysourcebillnumber", null);
        this.getModel().setValue("entrysourceentryseq", null);
        this.getModel().setValue("entryunit", null);
        // entryseq is the only field here given a value, -1, instead of null.
        this.getModel().setValue("entryseq", -1);
        this.getModel().setValue("entrybaseunit", null);
        this.getModel().setValue("entrybaseqty", null);
        this.getModel().setValue("entryauxptyunit", null);
        this.getModel().setValue("entryauxptyqty", null);
        this.lockSomeControls();
    }

    private void lockSomeControls(){
        // setEnable without a row index disables each named control for the view as a whole rather
        // than for a single row.
        this.getView().setEnable(Boolean.FALSE, "entrybatchno");
        this.getView().setEnable(Boolean.FALSE, "entryauxproperty");

        this.getView().setEnable(Boolean.FALSE, "entryinwardept");
        this.getView().setEnable(Boolean.FALSE, "entrywarehouse");
        this.getView().setEnable(Boolean.FALSE, "entrylocation");
        this.getView().setEnable(Boolean.FALSE, "entryiscontrolqty");
        this.getView().setEnable(Boolean.FALSE, "entryinwarmax");
        this.getView().setEnable(Boolean.FALSE, "entryinwarmin");
        this.getView().setEnable(Boolean.FALSE, "entryoutputoperation");
    }

    /**
     * For each row that carries a source entry id, queries the om_mftorder entry with that id and
     * copies its five status fields onto the row. It also remaps pid from the source parent entry
     * id to the primary key of the row in this bill that references that parent. One query is run
     * per row.
     */
    private void updatePID(){
        DynamicObject xBill = this.getModel().getDataEntity();
        DynamicObjectCollection xBillEntry = xBill.getDynamicObjectCollection("treeentryentity");

        for (DynamicObject xBillEntryRow : xBillEntry) {
            String srcEntryID = (String) xBillEntryRow.get("srcbillentryid");
            // Rows with an empty source entry id are skipped and keep their values.
            if(srcEntryID.isEmpty()) continue;

            // The source entry id is kept as text and parsed to a long here, so non-numeric text
            // throws NumberFormatException.
            QFilter qFilter = new QFilter("treeentryentity.id", "=", Long.valueOf(srcEntryID));
            DynamicObjectCollection query = QueryServiceHelper.query("om_mftorder", buildSelect(), new QFilter[] { qFilter });
            // When the source entry no longer exists, the row is left unchanged.
            if (!query.isEmpty()) {

                DynamicObject srcBillEntryRow = query.get(0);
                // 更新父子关系ID
                Object newPID = getNewPID(srcBillEntryRow);
                // pid is replaced only when the source parent is also referenced in this bill. The
                // statuses below are copied either way.
                if(newPID != null) {
                    xBillEntryRow.set("pid", newPID);
                }
                xBillEntryRow.set("planstatus", srcBillEntryRow.get("treeentryentity.planstatus"));
                xBillEntryRow.set("taskstatus", srcBillEntryRow.get("treeentryentity.taskstatus"));
                xBillEntryRow.set("kittingstatus", srcBillEntryRow.get("treeentryentity.kittingstatus"));
                xBillEntryRow.set("pickstatus", srcBillEntryRow.get("treeentryentity.pickstatus"));
                xBillEntryRow.set("bizstatus", srcBillEntryRow.get("treeentryentity.bizstatus"));
            }
        }
    }

    /**
     * Builds the select list
     * "treeentryentity.pid,treeentryentity.planstatus,...,treeentryentity.bizstatus", six
     * comma-separated fields with no trailing comma. updatePID and getNewPID read the query result
     * by these same dotted names.
     */
    private String buildSelect() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("treeentryentity").append(".pid,");
        sBuilder.append("treeentryentity").append('.').append("planstatus").append(',');
        sBuilder.append("treeentryentity").append('.').append("taskstatus").append(',');
        sBuilder.append("treeentryentity").append('.').append("kittingstatus").append(',');
        sBuilder.append("treeentryentity").append('.').append("pickstatus").append(',');
        sBuilder.append("treeentryentity").append('.').append("bizstatus");
        return sBuilder.toString();
    }

    /**
     * Returns the primary key of the first row whose source entry id equals the source row's
     * parent id, or null when none does. Example: source parent id 501 and a row here with
     * srcbillentryid "501" and key 9001 give 9001, which becomes the child's pid.
     */
    private Object getNewPID(DynamicObject srcBillEntryRow) {

        DynamicObject xBill = this.getModel().getDataEntity();
        DynamicObjectCollection xBillEntry = xBill.getDynamicObjectCollection("treeentryentity");
        for (DynamicObject xBillEntryRow : xBillEntry) {

            String srcEntryID = (String) xBillEntryRow.get("srcbillentryid");
            if(srcEntryID.isEmpty()) continue;

            Long srcLongEntryID = Long.parseLong(srcEntryID);
            Long srcPID = (Long) srcBillEntryRow.get("treeentryentity.pid");

            // Long.equals compares values, so boxed ids above the Long cache range still match.
            if(srcLongEntryID.equals(srcPID)) return xBillEntryRow.getPkValue();
        }
        return null;
    }

    @Override
    public void afterBindData(EventObject e) {
       super.afterBindData(e);
       this.getModel().clearNoDataRow();
       this.getModel().forceClearNoDataRow();
        // billtype stays editable only while the bill has no tree rows. For example, a new bill
        // with 0 rows can change its type, while one with 3 rows cannot.
        int billEntryCount = this.getModel().getEntryRowCount("treeentryentity");
        if(billEntryCount == 0){
            this.getView().setEnable(Boolean.TRUE, new String[] { "billtype" });
        } else{
            this.getView().setEnable(Boolean.FALSE, new String[] { "billtype" });
        }
        this.setEntryEnable();
   }

   //已保存单据的行是否可以编辑
   private void setEntryEnable(){
        // Computes two field sets from the entry metadata. For change type "B", only the fields in
        // OmManuBillConsts.getEntryFields("a") stay editable, and planbegintime is also locked
        // when taskstatus is "B". For "C", every entry field is locked. Rows with any other change
        // type are not touched, so nothing is re-enabled here.
        IDataEntityType dt =this.getModel().getDataEntity().getDataEntityType();
        int billEntryCount = this.getModel().getEntryRowCount("treeentryentity");
        String[] entryFields = MetaDataHelper.getAllPropertyName4Entry(dt, "treeentryentity");
        // modifyLockFields holds all entry fields except the ones listed under "a".
        String[] modifyLockFields = this.getDifferentFromString(entryFields, OmManuBillConsts.getEntryFields("a"));
       for(int i = 0; i < billEntryCount; ++i) {
           if ("B".equals(getModel().getValue("changetype", i)) ){
               this.getView().setEnable(Boolean.FALSE, i, modifyLockFields);
               //任务状态为B时，不充许修改计划开工日期
               String taskStatus = (String) getModel().getValue("taskstatus", i);
               if ("B".equals(taskStatus)) {
                   this.getView().setEnable(Boolean.FALSE, i, new String[]{"planbegintime"});
               }
           } else if ("C".equals(getModel().getValue("changetype", i)) ){
               this.getView().setEnable(Boolean.FALSE, i, entryFields);
           }
       }
   }
    /**
     * Set difference. Duplicates collapse, and the result order follows HashSet rather than s1.
     * Example: s1 {a,b,c} and s2 {b,x} give {a,c}.
     */
    private String[] getDifferentFromString(String[] s1, String[] s2) {
        HashSet<String> hs1= new HashSet<String>(Arrays.asList(s1));
        HashSet<String> hs2 = new HashSet<String>(Arrays.asList(s2));
        hs1.removeAll(hs2);
        return hs1.toArray(new String[0]);
    }
    @Override
    public void afterAddRow(AfterAddRowEventArgs e){
        super.afterAddRow(e);
        // Only additions to treeentryentity are handled.
        String entryName = (e.getEntryProp()).getName();
        RowDataEntity[] rows = e.getRowDataEntities();
        //子件行新增完成后,给对应字段进行复制
        if ("treeentryentity".equals(entryName)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
            // Maps the id of each top-level row (pid 0) to its srcbillno and srcbillid. The
            // capacity of 4 is only a sizing hint.
            Map<Long, Map<String, Object>> id_map = new HashMap<Long, Map<String, Object>>(4);
            for (DynamicObject entry : entryEntity) {
                long id = entry.getLong("id");
                long pid = entry.getLong("pid");
                if (pid == 0) {
                    Map<String, Object> data = new HashMap<String, Object>(2);
                    data.put("srcbillno", entry.get("srcbillno"));
                    data.put("srcbillid", entry.get("srcbillid"));
                    id_map.put(id, data);
                }
            }
            // A new child row copies srcbillno and srcbillid from its parent only when that parent
            // is top-level. Example: a new row with pid 7, where row 7 has pid 0 and srcbillno X,
            // gets X. A parent that is itself a child is not in the map, so nothing is copied.
            for (RowDataEntity row : rows) {
                DynamicObject dataEntity = row.getDataEntity();
                long pid = dataEntity.getLong("pid");
                int rowIndex = row.getRowIndex();
                if (pid != 0) {
                    Map<String, Object> data = id_map.get(pid);
                    if (null != data) {
                        this.getModel().setValue("srcbillno", data.get("srcbillno"), rowIndex);
                        this.getModel().setValue("srcbillid", data.get("srcbillid"), rowIndex);
                    }
                }
                // Every added row, child or not, is marked with change type "A".
                this.getModel().setValue("changetype", "A", rowIndex);
            }
        }
    }
    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        int row = evt.getRow();
        //子件行点击
        if ("treeentryentity".equals(entryGrid.getKey())) {
            // For MODIFY or CANCEL rows, the fields from getOtherFields are disabled for the view,
            // and then entrylocation is re-evaluated from the warehouse. Clicking any other row
            // re-enables nothing.
            String changeType = (String) getModel().getValue("changetype", row);
            if (ChangeTypeEnum.MODIFY.getValue().equals(changeType)
                    || ChangeTypeEnum.CANCEL.getValue().equals(changeType)) {
                this.getView().setEnable(Boolean.FALSE, OmManuBillConsts.getOtherFields());
                this.unlockLocation(row);
            }
        }
    }
    @Override
    public void click(EventObject evt) {
        Control sourceField = (Control) evt.getSource();
        // Only srcbillno opens the selection list, using its field key as the callback action id.
        if(StringUtils.equals(sourceField.getKey(), "srcbillno")){
            this.showBillList(sourceField.getKey());
        }
    }
    /**
     * 弹出列表并且过滤
     *
     * @param sourcekey
     *            各类字段标识
     */
    private void showBillList(String sourcekey) {
        // entityNumber is set only for srcbillno, so any other key leaves it null and no list
        // opens.
        String entityNumber = null;
        if (StringUtils.equalsIgnoreCase(sourcekey, "srcbillno")) {
            entityNumber = "om_mftorder";
        }
        if (!StringUtils.isEmpty(entityNumber)) {
            List<QFilter> qFilters = new ArrayList<QFilter>();
            // 查询已审核的生产工单
            qFilters.add(new QFilter("billstatus", QCP.equals, "C"));
            qFilters.add(new QFilter(
                    "treeentryentity.planstatus",
                    QCP.in, new Object[] { ManuBillPlanStatusEnum.TRANSMIT.getValue(),
                    ManuBillPlanStatusEnum.PLANSURE.getValue() }));
            qFilters.add(new QFilter(
                    "treeentryentity.bizstatus",
                    QCP.equals, ManuBillBizStatusEnum.NORMAL.getValue()));
            // 过滤不是初始化的单据
            qFilters.add(new QFilter("isinitbill", QCP.equals, false));
            // 过滤当前的生产事务类型，相同生产事务类型的才可以
            QFilter transFilter;
            DynamicObject tran = (DynamicObject) this.getModel().getValue("transactiontype");
            // A missing transaction type or org becomes an equality filter on 0 rather than being
            // dropped, so that condition is never left out of the list filter.
            if (tran != null) {
                transFilter = new QFilter("transactiontype", QCP.equals, tran.getPkValue());
            } else {
                transFilter = new QFilter("transactiontype", QCP.equals, 0L);
            }
            qFilters.add(transFilter);

            QFilter orgFilter;
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            if (org != null) {
                orgFilter = new QFilter("org", QCP.equals, org.getPkValue());
            } else {
                orgFilter = new QFilter("org", QCP.equals, 0L);
            }
            qFilters.add(orgFilter);

            ListShowParameter showParameter = ShowFormHelper.createShowListForm(entityNumber, false);
            showParameter.getListFilterParameter().setQFilters(qFilters);
            // The source key is the close-callback action id that closedCallBack matches on.
            CloseCallBack closeCallBack = new CloseCallBack(this, sourcekey);
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionKey = e.getActionId();

        // The target row is the first grid row selected when the list closes.
        int currentRowIndex = this.getSelectEntryRowIndex();
        if (e.getReturnData() != null) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
            // Only the first selected list row is used.
            Object pk = rows.get(0).getPrimaryKeyValue();
            if (StringUtils.equalsIgnoreCase("srcbillno", actionKey)) {
                DynamicObject mftorder = BusinessDataServiceHelper.loadSingle(pk,
                        "om_mftorder");
                // The order is loaded only to confirm that it still exists before its id and
                // number are written.
                if (mftorder != null) {
                    //置标志位，防止下面字段赋值触发值改变事件
                    this.getPageCache().put(XMFTORDERX, "true");
                    this.getModel().setValue("srcbillid", rows.get(0).getPrimaryKeyValue().toString(), currentRowIndex);
                    this.getModel().setValue("srcbillno",
                            rows.get(0).getBillNo(), currentRowIndex);
                    this.getPageCache().put(XMFTORDERX, FALSE);
                }
            }
        }
    }
    public int getSelectEntryRowIndex() {
        // Returns the first selected row of the tree grid, or -1 when none is selected.
        int currentEntryIndex = -1;
        EntryGrid entryGrid = this.getView().getControl("treeentryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows != null && selectRows.length > 0) {
            currentEntryIndex = selectRows[0];
        }
        return currentEntryIndex;
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        //保存后刷新分录行的可编辑状态
        String operationKey = evt.getOperateKey();
        // The save refresh runs before the selected-row check, so it happens even when no row is
        // selected.
        if("save".equals(operationKey)){
            this.setEntryEnable();
        }
        int rowIndex = this.getSelectEntryRowIndex();
        if (rowIndex == -1) {
            return;
        }
        // cancelentry and insertentry act on the first selected row only. The method returns early
        // when there is none.
        if (StringUtils.equalsIgnoreCase(operationKey, "cancelentry")) {
            //修改行标志
            this.getModel().setValue("changetype", "C",
                    rowIndex);


        }
        if (StringUtils.equalsIgnoreCase(operationKey, "insertentry")) {
            String producttype = (String) this.getModel().getValue("producttype", rowIndex);
            // For inserted rows whose producttype is not MAIN, srcbillno is locked on that row
            // only.
            if (!ManuBillProductTypeEnum.MAIN.getValue().equals(producttype)) {
                this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"srcbillno" });
            }
        }
    }

    /**
     * 获取生产工单的过滤条件，过滤已下达（传输）或已排产且单据状态为已审核的生产工单
     * 过滤与生产工单单据的生产事务类型一样，且生产组织一样
     */
    private List<QFilter> getOrderFilter() {
        // Builds the same conditions as showBillList but addresses transaction type and org
        // through their ".id" paths. A missing value again filters on 0. The list is returned new
        // and mutable each time.
        QFilter planFilter = new QFilter(
                "treeentryentity.planstatus", QCP.in,
                new String[] { ManuBillPlanStatusEnum.TRANSMIT.getValue(),
                        ManuBillPlanStatusEnum.PLANSURE.getValue() });
        QFilter bizFilter = new QFilter(
                "treeentryentity.bizstatus", QCP.equals,
                ManuBillBizStatusEnum.NORMAL.getValue());

        QFilter auditFilter = new QFilter("billstatus", QCP.equals, "C");

        // 过滤当前的生产事务类型，相同生产事务类型的才可以
        QFilter transFilter;

        DynamicObject tran = (DynamicObject) this.getModel().getValue("transactiontype");
        if (tran != null) {
            transFilter = new QFilter("transactiontype.id", QCP.equals,
                    tran.getPkValue());
        } else {
            transFilter = new QFilter("transactiontype.id", QCP.equals, 0L);
        }

        QFilter orgFilter;
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org != null) {
            orgFilter = new QFilter("org.id", QCP.equals,org.getPkValue());
        } else {
            orgFilter = new QFilter("org.id", QCP.equals, 0L);
        }

        List<QFilter> filters = new ArrayList<QFilter>();
        filters.add(planFilter);
        filters.add(bizFilter);
        filters.add(auditFilter);
        filters.add(transFilter);
        filters.add(orgFilter);
        return filters;
    }
    // 设置生产工单单据编码和单据的字段
    private void setOrderInfo(DynamicObject order, int currentRowIndex) {
        // A null order clears both fields. Otherwise the primary key is written as a string
        // together with the bill's billno.
        if (order == null) {
            this.getModel().setValue("srcbillid", null, currentRowIndex);
            this.getModel().setValue("srcbillno", null, currentRowIndex);
        } else {
            this.getModel().setValue("srcbillid", order.getPkValue().toString(), currentRowIndex);
            this.getModel().setValue("srcbillno", order.get("billno"), currentRowIndex);
        }
    }
    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        // Opens the source order for viewing in a new main tab. Rows without a srcbillid do
        // nothing.
        if (StringUtils.equals("srcbillno", e.getFieldName())) {
            // 点击来源单号后，打开生产工单单据界面
            Object srcbillid = this.getModel().getValue("srcbillid", e.getRowIndex());
            if (srcbillid != null) {
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setFormId("om_mftorder");
                showParameter.setPkId(srcbillid);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(showParameter);
            }
        }
    }

    private void unlockLocation(int rowindex) {
        // Reads the header-level warehouse and looks up its isopenlocation flag through
        // loadSingleFromCache. entrylocation is enabled or disabled for the whole view from that
        // flag. With no warehouse, entrylocation keeps its current state.
        DynamicObject warehouse = (DynamicObject) this.getModel().getValue("warehouse");
        if (warehouse == null) {
            return;
        }
        warehouse = BusinessDataServiceHelper.loadSingleFromCache(warehouse.getPkValue(),
                "bd_warehouse");
        boolean isopenlocation = warehouse.getBoolean("isopenlocation");
        if (isopenlocation) {
            this.getView().setEnable(Boolean.TRUE, new String[] { "entrylocation" });
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[] { "entrylocation" });
        }

    }
    //为了导入应对明细的规则字段：计划准备日期
    @Override
    public void initImportData(InitImportDataEventArgs e) {
        // Entries are changed in place inside each source record, so the filled values go on into
        // the import. Records without a treeentryentity array and null entries are skipped.
        List<Map<String, Object>> sourceDataList = e.getSourceDataList();
        if (null != sourceDataList && sourceDataList.size() > 0) {
            Iterator<Map<String, Object>> iterator = sourceDataList.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> sourceData = iterator.next();
                JSONArray arrEntrys = (JSONArray) sourceData.get("treeentryentity");
                if (arrEntrys == null) {
                    continue;
                }
                for (int i = 0; i < arrEntrys.size(); i++) {
                    JSONObject entryObj = arrEntrys.getJSONObject(i);
                    if (entryObj == null) {
                        continue;
                    }
                    this.autoFilldataFromImport(entryObj, sourceData);
                }
            }
        }

    }
    //根据模板字段逻辑，补录其他字段
    private void autoFilldataFromImport(JSONObject entryObj, Map<String, Object> sourceData) {
        // 计划准备日期
        this.autoFillPlanPrepareTime(entryObj);
    }
    /**
     * 计划准备日期为空时，默认取“计划开工日期”
     *
     * @param entryObj
     */
    private void autoFillPlanPrepareTime(JSONObject entryObj) {
        // Fills the value only when planpreparetime is absent and planbegintime is present.
        // Example: an entry with only a planbegintime gets that same value as planpreparetime. An
        // entry with neither stays unchanged.
        Object planpreparetimeobj = entryObj.get("planpreparetime");
        Object planbegintime = entryObj.get("planbegintime");
        if (planpreparetimeobj == null) {
            if (planbegintime != null) {
                entryObj.put("planpreparetime", planbegintime);
            }

        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }
}
