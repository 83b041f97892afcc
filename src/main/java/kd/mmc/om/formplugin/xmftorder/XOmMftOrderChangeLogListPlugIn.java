/*
 * Opens the change log list from selected list entries, presets that list's org filter, and opens
 * single log bills. itemClick gathers entry ids and distinct main org ids from the selected rows.
 * filterOrgPermission then drops the orgs the user may not view, and the rest both filter the log
 * list and go along as useorgIdFilter. filterContainerInit on the opened log list reads that
 * parameter to set the org.name filter default. afterDoOperation handles changelogdetail by
 * opening the current row's log bill in a modal view.
 */
package kd.mmc.om.formplugin.xmftorder;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class XOmMftOrderChangeLogListPlugIn extends AbstractListPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("tbmain");
    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        Object customParam = this.getView().getFormShowParameter().getCustomParam("billFormId");
        // When billFormId names another form the method returns before calling super, leaving the
        // filter container untouched; a missing parameter is handled like the log list.
        if ((null != customParam) && !StringUtils.equals("om_xmftorderlog",customParam.toString())) {
            return;
        }
        super.filterContainerInit(args);
        List<Object> produceOrgIdFilter = (List<Object>) this.getView().getFormShowParameter().getCustomParam("useorgIdFilter");

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            if (!StringUtils.equals("org.name",fieldName)) {
                continue;
            }
            List<Object> defaultValues = filterColumn.getDefaultValues();
            // Defaults are replaced only when the column already has some and useorgIdFilter was
            // passed; one org, say [A], becomes the default, while two or more orgs leave the
            // defaults cleared.
            if(!defaultValues.isEmpty() && null!=produceOrgIdFilter) {
                defaultValues.clear();
                if(produceOrgIdFilter.size()==1)
                {
                    String produceOrgId =produceOrgIdFilter.get(0).toString();
                    filterColumn.setDefaultValue(produceOrgId);
                }
            }
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (!StringUtils.equals("tblshowchangelog", evt.getOperationKey())) {
            return;
        }
        ListSelectedRowCollection listSelectedData = this.getSelectedRows();
        if(listSelectedData.isEmpty())
        {
            return;
        }
        List<Long> entryKeyValues = new ArrayList<>();
        List<Long> entryOrgValues = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : listSelectedData) {
            Object entryPrimaryKeyValue = listSelectedRow.getEntryPrimaryKeyValue();//entryId
            // A row without an entry key stops the whole action with a business exception rather
            // than being skipped.
            if (entryPrimaryKeyValue==null) {
                throw new KDBizException(ResManager.loadKDString("无法获取单据分录的主键，请检查列表数据的准确性。","XOmMftOrderChangeLogListPlugIn_1","mmc-om-formplugin", new Object[0]));
            }
            long mainOrgId = listSelectedRow.getMainOrgId();
            // Org ids are kept distinct so each is checked once; rows from orgs 5, 5 and 7 give
            // [5, 7].
            if(!entryOrgValues.contains(mainOrgId))
            {
                entryOrgValues.add(mainOrgId);
            }
            entryKeyValues.add(Long.parseLong(String.valueOf(entryPrimaryKeyValue)));
        }
        // This call removes organizations without permission from entryOrgValues, and the trimmed
        // list then filters the logs and is passed on as useorgIdFilter.
        boolean filterOrgPermission = this.filterOrgPermission(entryOrgValues);
        if(!filterOrgPermission)
        {
            this.getView().showMessage(ResManager.loadKDString("无\"生产工单变更日志\"查看权，请联系管理员。","XOmMftOrderChangeLogListPlugIn_0","mmc-om-formplugin", new Object[0]));
            return;
        }
        ListView view = (ListView) this.getView();
        String billFormId = view.getBillFormId();
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
        String  filterName ="srcbillentryid";
        // om_xmftorder lists match the log's xbillentryid; other bill forms match srcbillentryid.
        if (StringUtils.equals("om_xmftorder", billFormId)) {
            filterName = "xbillentryid";
        }
        QFilter entryFilter = new QFilter(filterName, "in", entryKeyValues);
        filters.add(entryFilter);
        // This org filter uses the trimmed list, so entries from orgs removed for lack of
        // permission are excluded even though their ids remain in entryKeyValues.
        filters.add(new QFilter("org", "in", entryOrgValues));
        listShowParameter.setCustomParam("useorgIdFilter", entryOrgValues);

        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("om_xmftorderlog");
        view.showForm(listShowParameter);

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if("changelogdetail".equals(afterDoOperationEventArgs.getOperateKey()))
        {
            BillList billList = this.getView().getControl("billlistap");
            ListSelectedRow lsr = billList.getCurrentSelectedRowInfo();
            // Nothing opens when there is no current row or it carries no primary key.
            if(lsr != null && lsr.getPrimaryKeyValue() != null) {
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setPkId(lsr.getPrimaryKeyValue());
                billShowParameter.setFormId("om_xmftorderlog");
                billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The log bill opens modally in view status, using the selected row's primary key.
                billShowParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(billShowParameter);
            }
        }
    }

    /**
     *  生产工单变更日志单据，产品的信息查看权限
     *  1. 清除缓存值
     *  2. 逐个校验组织权限，无权限的组织从列表中移除
     * @param entryOrgValues  合并生产组织 查看详情，只要有其中一个生产组织的查看权限，则可以查看详情。
     * @return
     */
    private boolean filterOrgPermission(List<Long> entryOrgValues)
    {
        // 1. 清除缓存值
        PermissionServiceHelper.clearAllCache();
        Long  userId = RequestContext.get().getCurrUserId();
        String appId = ShowFormHelper.getBizAppId(this.getView().getFormShowParameter());
        String permItemId = "47150e89000000ac";

        // 2. 逐个校验组织权限，无权限的组织从列表中移除
        Iterator<Long> iterator = entryOrgValues.iterator();
        while (iterator.hasNext()) {
            Long produceOrgId = iterator.next();
            // The permitted orgs for the user, app, log entity and permission item are looked up,
            // and an org missing from them is removed through the iterator so the list can change
            // during the loop.
            List<Long> allPermissionOrgs = PermissionServiceHelper.getAllPermissionOrgs(userId, appId,
                    "om_xmftorderlog", permItemId);
            if(!allPermissionOrgs.contains(produceOrgId))
            {
                // If the org without permission is the only one left, the method returns false
                // instead of emptying the list. With [A, B] and no rights on either, A is removed,
                // B is found alone, and the result is false. With rights on A only, the result is
                // [A] and true.
                if(entryOrgValues.size()==1)
                {
                    return false;
                }
                iterator.remove();
            }
        }
        return true;
    }

}
