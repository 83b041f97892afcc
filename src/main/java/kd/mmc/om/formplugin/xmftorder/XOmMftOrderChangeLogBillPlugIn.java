/*
 * Opens the change log list for the selected product rows of a work order when the toolbar item
 * tblshowchangelog is clicked. itemClick first calls validateOrgPermission, which checks the
 * user's view permission on om_xmftorderlog for the bill's org. On success it adds an org filter
 * and passes the org id as the useorgIdFilter custom parameter, which the list plugin reads. Next
 * it needs at least one selected row in treeentryentity. It turns the row indexes into entry
 * sequences and filters the log list by bill id and those sequences before opening it in a new
 * main tab.
 */
package kd.mmc.om.formplugin.xmftorder;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class XOmMftOrderChangeLogBillPlugIn extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener on the tbmain toolbar, itemClick would never receive the
        // tblshowchangelog click.
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (!StringUtils.equals("tblshowchangelog", evt.getOperationKey())) {
            return;
        }
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
        // filters is the list held by listShowParameter, so the org filter added inside
        // validateOrgPermission stays on the form that is shown.
        boolean validateOrgPermission = this.validateOrgPermission(listShowParameter, filters);
        if(!validateOrgPermission)
        {
            this.getView().showMessage(ResManager.loadKDString("无\"生产工单变更日志\"查看权，请联系管理员。","XOmMftOrderChangeLogBillPlugIn_0","mmc-om-formplugin", new Object[0]));
            return;
        }
        IFormView view = this.getView();
        String entityId = view.getEntityId();
        TreeEntryGrid entryGrid = view.getControl("treeentryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length <= 0) {
            view.showTipNotification(ResManager.loadKDString("没有选中产品信息。","XOmMftOrderChangeLogBillPlugIn_1","mmc-om-formplugin", new Object[0]));
            return;
        }
        // The filtered sequence values are the row indexes plus one; selected rows 0 and 2 give
        // sequences 1 and 3.
        int[] entryseqs = new int[selectRows.length];
        for (int i = 0; i < selectRows.length; i++) {
            int selectRow = selectRows[i];
            entryseqs[i] = selectRow + 1;
        }
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        String idFilterName = "srcbillid";
        String entryIdFilterName = "srcbillentryseq";
        // For om_xmftorder bills the log fields xbillid and xbillentryseq are matched; any other
        // entity matches srcbillid and srcbillentryseq.
        if (StringUtils.equals("om_xmftorder", entityId)) {
            idFilterName = "xbillid";
            entryIdFilterName = "xbillentryseq";
        }
        // The primary key is parsed from its string form, so a non-numeric key throws
        // NumberFormatException here.
        filters.add(new QFilter(idFilterName, "=", Long.parseLong(pkValue.toString())));
        filters.add(new QFilter(entryIdFilterName, "in", entryseqs));

        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("om_xmftorderlog");
        view.showForm(listShowParameter);

    }

    /**
     *  产品的信息查看权限
     * @param listShowParameter
     * @param filters
     * @return
     */
    private boolean validateOrgPermission(ListShowParameter listShowParameter,List<QFilter> filters)
    {
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        Object orgPkValue = org.getPkValue();
        Long  userId = RequestContext.get().getCurrUserId();
        String appId = ShowFormHelper.getBizAppId(this.getView().getFormShowParameter());
        String permItemId = "47150e89000000ac";

        long produceOrgId = Long.parseLong(orgPkValue.toString());
        int checkPermission = PermissionServiceHelper.checkPermission(userId, produceOrgId ,//orgId:生产组织
                appId  ,//appId:应用标识
                "om_xmftorderlog" ,//entityNumber:实体标识 ,
                permItemId);//permItemId:功能点标识
        // Any result other than 1 counts as no permission, and then neither the filter nor the
        // custom parameter is added.
        if(checkPermission!=1)
        {
            return false;
        }
        QFilter orgFilter = new QFilter("org", "=", orgPkValue);
        filters.add(orgFilter);
        List<String> orgPkValues = new ArrayList<>();
        orgPkValues.add(orgPkValue.toString());
        // The list plugin's filterContainerInit uses this one-element list to preset its org.name
        // filter default.
        listShowParameter.setCustomParam("useorgIdFilter", orgPkValues);
        return true;
    }

}
