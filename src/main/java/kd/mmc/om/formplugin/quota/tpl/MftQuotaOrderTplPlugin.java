/*
 * Builds a quota ordering workbench over a bill list. The list shows audited bills with close
 * status "A" whose entries have a quota-controlled material, a zero supplier id, row status "A"
 * and quantity still above joined quantity. Header fields narrow the list further: org, bill type,
 * dates, currency, department, user and materials. getQFilter turns the header into the list
 * filter and is reapplied on first load, before each bind, after import and after the order dialog
 * closes. The quotacalculate operation checks the scheme and the selected rows, then opens
 * om_quotapushorder modally with the selected entry ids. Its close callback refreshes the list and
 * opens a list of the created target bills.
 */
package kd.mmc.om.formplugin.quota.tpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.mftorder.helper.OrgHelper;
import kd.bd.mpdm.common.utils.DateUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.mmc.om.common.enums.StatusEnum;

public class MftQuotaOrderTplPlugin extends AbstractFormPlugin implements BeforeF7SelectListener,  BeforeBindDataListener {
    private static final Log log = LogFactory.getLog(MftQuotaOrderTplPlugin.class);

    private final static String ISQUOTACONTROL ="isquotacontrol";

    /**
     * Action id given to the order dialog's close callback; closedCallBack acts only on callbacks
     * carrying this id.
     */
    private static final String CREATION = "creation";
    /**
     * Key in the order dialog's returned map whose value is the list of created target bill ids.
     */
    private static final String SUCCESSLIST = "successlist";

    /**
     * Form id of the modal page that performs quota ordering for the selected entries.
     */
    public static final String OM_QUOTAPUSHORDER = "om_quotapushorder";

    @Override
    public void initialize() {
        super.initialize();
        BillList billList =  this.getControl("billlistap");
        // Row merging is turned off so each list row stands for one entry; openCreateOrder relies
        // on this when it reads one entry key per selected row.
        billList.getListUserOption().setMergeRow(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList =  this.getControl("billlistap");
        BasedataEdit org = this.getControl("org");
        BasedataEdit qutoScheme =  this.getControl("quotascheme");
        MulBasedataEdit querymaterial = this.getControl("querymaterial");
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
        if (billList != null) {
            billList.addBeforeBindDataListener(this);
        }
        if (querymaterial != null) {
            querymaterial.addBeforeF7SelectListener(this);
        }
        if (qutoScheme != null)
        {
            qutoScheme.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        IDataModel model = this.getModel();
        // 变更字段
        String propName = e.getProperty().getName();
        // Only the first change in the change set is read, for both the old and the new value.
        Object oldValue = e.getChangeSet()[0].getOldValue();
        Object newValue = e.getChangeSet()[0].getNewValue();

        // A cleared field still resets its dependent field, but the method returns before the
        // scheme check so a null value is never cast or sent to the service.
        if (newValue == null) {
            if ("org".equals(propName)) {
                model.setValue("querymaterial", null);
            }
            else if ("billtype".equals(propName)) {
                model.setValue("quotascheme", null);
            }

            return;
        }

        // A new org clears the chosen materials; a new bill type clears the scheme, because the
        // scheme is checked against that bill type's entry fields.
        if ("org".equals(propName)) {
            model.setValue("querymaterial", null);
        } else if ("billtype".equals(propName)) {
            model.setValue("quotascheme", null);
        } else if (StringUtils.equalsIgnoreCase("quotascheme", propName))
        {
            // 根据配额方案特性，提示单据匹配条件是否合法
            DynamicObject qutoScheme = (DynamicObject) newValue;

            // The remote quota service returns the match keys of the chosen scheme, given its
            // primary key. An empty set makes the choice invalid, so the field is set back to its
            // previous value.
            Set<String> matchKeys =
                    (Set<String>) DispatchServiceHelper.invokeBizService("mpscmm", "msbd", "msbdQuotaService", "quotaQueryMatchKey", new Object[]{qutoScheme.getPkValue()});

            if (matchKeys.size() == 0)
            {
                this.getView().showTipNotification(ResManager.loadKDString("未找到配额应用方案或者匹配条件为空。","MftQuotaOrderTplPlugin_7", "mmc-om-formplugin", new Object[0]));
                model.setValue("quotascheme", oldValue);
                return;
            }

            // With no bill type chosen, the scheme is accepted after the match-key check alone.
            DynamicObject billType = (DynamicObject) this.getModel().getValue("billtype");
            if (billType != null)
            {
                DynamicObject billformid = billType.getDynamicObject("billformid");
                // A bill type without a billformid yields an empty entity name for the metadata
                // lookup.
                String entityName = billformid == null ? "" : billformid.getString("number");
                MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
                // The bill's "billentry" entity must have a workproid field whenever "procedure"
                // is among the match keys. Otherwise the scheme is rejected and set back to its
                // previous value.
                EntityType EntryEntityType = dataEntityType.getAllEntities().get("billentry");
                if (matchKeys.contains("procedure") && EntryEntityType.findProperty("workproid") == null)
                {
                    this.getView().showTipNotification(ResManager.loadKDString("配额应用方案匹配条件中【工序】字段在单据中不存在，请检查配额应用方案配置。","MftQuotaOrderTplPlugin_8", "mmc-om-formplugin", new Object[0]));
                    model.setValue("quotascheme", oldValue);
                    return;
                }
            }
        }
    }


    @Override
    public void beforeBindData(BeforeBindDataEvent beforeBindDataEvent) {
        // Each bind replaces the list filter with one rebuilt from the current header values, so
        // the list always matches the header at bind time.
        BillList param = (BillList)beforeBindDataEvent.getSource();
        QFilter qFilter = getQFilter();
        FilterParameter filterParameter = new FilterParameter();
        filterParameter.setFilter(qFilter);
        param.setFilterParameter(filterParameter);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 设置默认采购组织
        IDataModel model = this.getModel();
        BillList billList = this.getControl("billlistap");
        Date currentDate = new Date();
        // The date range defaults to today, from the start to the end of the day.
        model.setValue("applydate_startdate", DateUtils.getStartOfDay(currentDate));
        model.setValue("applydate_enddate", DateUtils.getEndOfDay(currentDate));
        // The default org comes from the purchase org view for this form. The filter is built only
        // after the org is set so that it includes it. With no org, the list is cleared and a tip
        // is shown.
        Long defaultOrg = OrgHelper.getDefaultOrg(this.getView().getEntityId(), OrgViewTypeEnum.IS_PURCHASE.getViewType());
        if (defaultOrg != null) {
            model.setValue("org", defaultOrg);
            QFilter qFilter = getQFilter();
            FilterParameter filterParameter = new FilterParameter();
            filterParameter.setFilter(qFilter);
            billList.setFilterParameter(filterParameter);
        }
        else
        {
            this.getView().showTipNotification(ResManager.loadKDString("没有有权限的采购组织。","MftQuotaOrderTplPlugin_0", "mmc-om-formplugin", new Object[0]));
            billList.clearData();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        String formId = this.getView().getEntityId();

        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();

        if ("org".equals(fieldKey)) {
            // The org picker offers only purchase-view orgs the user has permission for on this
            // form.
            List<Long> hasPermissionOrg = OrgHelper.getHasPermissionOrg(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType());
            QFilter filterOrg = new QFilter("id", "in", hasPermissionOrg);
            showParameter.getListFilterParameter().setFilter(filterOrg);
        }
        // The material picker is cancelled until an org is chosen, and the scheme picker is
        // cancelled until a bill type is chosen.
        if ("querymaterial".equals(fieldKey))
        {
            Object purchaseorg = this.getModel().getValue("org");
            if (purchaseorg == null)
            {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择采购组织。","MftQuotaOrderTplPlugin_1", "mmc-om-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
        }
        if ("quotascheme".equals(fieldKey))
        {
            Object billType = this.getModel().getValue("billtype");
            if (billType == null)
            {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择单据类型。","MftQuotaOrderTplPlugin_6", "mmc-om-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String key = ((AbstractOperate) args.getSource()).getOperateKey();

        switch (key) {
            case "importapply":
                List<Object> queryMaterialIds = getQueryMaterialIds();
                // Import is cancelled once more than 500000 materials are chosen: 500000 passes,
                // 500001 is refused.
                if (queryMaterialIds != null && queryMaterialIds.size() > 500000) {
                    this.getView().showTipNotification(ResManager.loadKDString("物料查询数量过大，请缩小物料查询范围。","MftQuotaOrderTplPlugin_2", "mmc-om-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                break;
            // Quota calculation needs a scheme and between 1 and 5000 selected rows; 5001 rows is
            // refused.
            case "quotacalculate":
                DynamicObject quotaScheme = (DynamicObject)this.getModel().getValue("quotascheme");
                if (quotaScheme == null)
                {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择配额应用方案。","MftQuotaOrderTplPlugin_3", "mmc-om-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                BillList billList = this.getControl("billlistap");

                ListSelectedRowCollection selectedRow = billList.getSelectedRows();

                if (selectedRow == null || selectedRow.isEmpty())
                {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择行","MftQuotaOrderTplPlugin_4", "mmc-om-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                else if (selectedRow != null && selectedRow.size() > 5000) {
                    this.getView().showTipNotification(ResManager.loadKDString("数据量过大，请缩小数据范围。","MftQuotaOrderTplPlugin_5", "mmc-om-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String key = afterDoOperationEventArgs.getOperateKey();
        BillList billList = this.getControl("billlistap");

        switch (key) {
            // After import, the filter is rebuilt, the selection is cleared and the list is
            // refreshed, so new data shows under the current header.
            case "importapply":
                // 导入带需求推送数据
                QFilter qFilter = getQFilter();
                FilterParameter filterParameter = new FilterParameter();
                filterParameter.setFilter(qFilter);
                billList.setFilterParameter(filterParameter);
                billList.clearSelection();
                billList.refresh();
                break;
            case "quotacalculate":
                // 进入下单页面
                ListSelectedRowCollection selectedRow = billList.getSelectedRows();
                if (selectedRow != null && !selectedRow.isEmpty()) {
                    openCreateOrder();
                }
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        BillList billList = this.getControl("billlistap");
        String actionId = closedCallBackEvent.getActionId();
        // Any other action id is ignored.
        if (actionId.equals(CREATION)) {
            FilterParameter filterParameter = new FilterParameter();
            QFilter qFilter = getQFilter();
            // If the page cache holds a "filter" JSON string, it is turned back into a QFilter and
            // ANDed onto the header filter.
            String filterJson = getPageCache().get("filter");
            if (StringUtils.isNotEmpty(filterJson)) {
                QFilter cachedFilter = SerializationUtils.fromJsonString(filterJson, QFilter.class);
                qFilter = qFilter.and(cachedFilter);
            }
            filterParameter.setFilter(qFilter);
            billList.setFilterParameter(filterParameter);
            billList.refresh();
            billList.clearSelection();

            // 配额算法返回
            DynamicObject billtype = (DynamicObject) this.getModel().getValue("billtype");
            String entityNum = null;
            if (billtype != null)
            {
                DynamicObject billformid = billtype.getDynamicObject("billformid");
                entityNum = billformid == null ? "" : billformid.getString("number");
            }
            Object returnDataObj = closedCallBackEvent.getReturnData();
            log.info("配额下单生成的目标单ID" + returnDataObj);
            // The target list opens only when the dialog returned a map and a source entity number
            // is known.
            if (returnDataObj instanceof Map && StringUtils.isNotBlank(entityNum) ) {
                Map<String, Object> returnData = (Map<String, Object>) returnDataObj;
                List successList = (List) returnData.get(SUCCESSLIST);
                ListShowParameter lsp = new ListShowParameter();
                // The mapping value has the form "form,entry", and only the form part is used. For
                // example, pm_purapplybill gives "om_mftorder,treeentryentity", so the list opens
                // om_mftorder.
                String targetBySrcBill = getTargetBySrcBill(entityNum);
                String[] split = targetBySrcBill.split(",");
                lsp.setBillFormId(split[0]);
                lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                DynamicObject org = (DynamicObject) this.getModel().getValue("org");

                // Only the target bills listed under successlist are shown.
                QFilter idFilter
                        = new QFilter("id", "in", successList);
                ListFilterParameter lfp = new ListFilterParameter();
                lfp.setFilter(idFilter);
                lsp.setListFilterParameter(lfp);
                // The target list opens under the header org's id.
                lsp.setUseOrgId((Long) org.getPkValue());
                this.getView().showForm(lsp);
            }
        }
    }
    // 根据源单据获取目标单据及其分录标识
    private String getTargetBySrcBill(String srcBill) {
        // Only two source entities are mapped; for any other, HashMap.get returns null.
        Map<String, String> mapping = new HashMap<>(2);
        // 委外申请
        mapping.put("pm_outapplybill", "pm_om_purorderbill,billentry");
        // 采购申请
        mapping.put("pm_purapplybill", "om_mftorder,treeentryentity");
        return mapping.get(srcBill);
    }

    private void openCreateOrder() {
        // Reads org, scheme and bill type from the header; beforeDoOperation has already required
        // a scheme and at least one selected row.
        BillList billList = this.getControl("billlistap");
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject quotaScheme = (DynamicObject)this.getModel().getValue("quotascheme");
        DynamicObject billtype = (DynamicObject) this.getModel().getValue("billtype");
        ListSelectedRowCollection selectedRow = billList.getSelectedRows();
        // Merge rows is off, so each selected list row is one entry.
        Set<Long> purApplyBillEntryIds = new HashSet<>(selectedRow.size());
        for (ListSelectedRow listSelectedRow : selectedRow
        ) {
            // Rows without a bill primary key are skipped. Entry ids go into a set, so a repeated
            // entry id is passed only once.
            if (listSelectedRow == null || listSelectedRow.getPrimaryKeyValue() == null) {
                continue;
            }
            Long entryId = (Long)listSelectedRow.getEntryPrimaryKeyValue();
            purApplyBillEntryIds.add(entryId);
        }

        // The entity number is null with no bill type and empty when billformid is missing, and it
        // is passed to the dialog as is.
        String entityNum = null;
        if (billtype != null)
        {
            DynamicObject billformid = billtype.getDynamicObject("billformid");
            entityNum = billformid == null ? "" : billformid.getString("number");
        }
        // 进入下单页面
        FormShowParameter fsp = new FormShowParameter();
        // The dialog receives the source entity number, the entry id set, the org's primary key
        // and the scheme's primary key. The CREATION close callback sends its result back to
        // closedCallBack.
        fsp.setFormId(OM_QUOTAPUSHORDER);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("entityid", entityNum );
        fsp.setCustomParam("entryid", purApplyBillEntryIds);
        fsp.setCustomParam("org", org.getPkValue());
        fsp.setCustomParam("quotascheme", quotaScheme.getPkValue());
        fsp.setCloseCallBack(new CloseCallBack(this, CREATION));
        this.getView().showForm(fsp);
    }

    /**
     * The base conditions are always added; each header condition is added only when its field has
     * a value.
     */
    private QFilter getQFilter() {
        IDataModel model = getModel();
        // 采购组织
        DynamicObject org = (DynamicObject)model.getValue("org");
        // With no org the filter matches no bill (id 0), so the list stays empty.
        QFilter qFilter = new QFilter("org", "=", org == null ? 0L : org.getPkValue());
        // 状态是已审核
        qFilter.and(new QFilter("billstatus", "=", StatusEnum.AUDITED.getCode()));
        // 关闭状态是未关闭
        qFilter.and(new QFilter("closestatus", "=", "A"));
        // 分录上的物料是配额物料
        qFilter.and(new QFilter("billentry.material.isquotacontrol", "=", Boolean.TRUE));
        // Entries must have a supplier id of 0 and row close and terminate statuses of "A".
        qFilter.and(new QFilter("billentry.supplier", "=", 0L));
        qFilter.and(new QFilter("billentry.rowclosestatus", "=", "A"));
        qFilter.and(new QFilter("billentry.rowterminatestatus", "=", "A"));
        // The trailing true makes the right side the joinqty field rather than a literal, so an
        // entry matches only while qty exceeds joinqty. For example, qty 10 with joinqty 10 is
        // excluded, and with joinqty 6 it is included.
        qFilter.and(new QFilter("billentry.qty", ">", "billentry.joinqty", true));
        // 单据类型
        DynamicObject billType = (DynamicObject)model.getValue("billtype");
        if (billType != null) {
            qFilter.and(new QFilter("billtype", "=", billType.getPkValue()));
        }
        // 日期
        Date startDate = (Date)model.getValue("applydate_startdate");
        if (startDate != null) {
            // The start date is compared as stored; afterCreateNewData sets it to the start of the
            // day.
            qFilter.and(new QFilter("biztime", ">=", startDate));
        }
        Date endDate = (Date)model.getValue("applydate_enddate");
        if (endDate != null) {
            // The end date is widened to the end of its day, so a bill timed later on that day
            // still matches.
            qFilter.and(new QFilter("biztime", "<=", DateUtils.getEndOfDay(endDate)));
        }
        // 币别
        DynamicObject currency = (DynamicObject)model.getValue("currency");
        if (currency != null) {
            qFilter.and(new QFilter("currency", "=", currency.getPkValue()));
        }
        // 申请部门
        DynamicObject dept = (DynamicObject)model.getValue("querydept");
        if (dept != null) {
            qFilter.and(new QFilter("dept", "=", dept.getPkValue()));
        }
        // 申请人
        DynamicObject bizUser = (DynamicObject)model.getValue("querybizuser");
        if (bizUser != null) {
            qFilter.and(new QFilter("bizuser", "=", bizUser.getPkValue()));
        }
        // 物料
        List<Object> queryMaterialIds = getQueryMaterialIds();
        // An empty material list adds no material condition, so all materials pass.
        if (queryMaterialIds != null && !queryMaterialIds.isEmpty()) {
            qFilter.and(new QFilter("billentry.material", "in", queryMaterialIds));
        }

        return qFilter;
    }

    private List<Object> getQueryMaterialIds() {
        // Each row of the querymaterial collection holds the material under fbasedataid, and its
        // primary key is collected. The method returns an empty list, not null, when no material
        // is chosen.
        DynamicObjectCollection materials = (DynamicObjectCollection)getModel().getValue("querymaterial");
        List<Object> materialIds = new ArrayList<>(16);
        if (materials != null && materials.size() > 0) {
            for(int i = 0; i < materials.size(); ++i) {
                DynamicObject material = materials.get(i);
                materialIds.add(((DynamicObject)material.get("fbasedataid")).getPkValue());
            }
        }

        return materialIds;
    }
}
