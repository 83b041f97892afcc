/*
 * Extends the stock change template list so that it presets the organization filter and opens a
 * single change log record. filterContainerInit acts only when the "billFormId" custom parameter
 * is missing or equals om_xmfstockchangelog. It then replaces the defaults of the "org.id" common
 * filter column with the caller's "useorgIdFilter" list. afterDoOperation reacts to the
 * "changelogdetail" operation by opening the current row of "billlistap" as an
 * om_xmfstockchangelog bill in a modal window.
 */
package kd.mmc.om.formplugin;

import java.util.EventObject;
import java.util.List;

import kd.bd.mpdm.formplugin.stockchange.StockChangeTplList;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class StockChangeLogListPlugin extends StockChangeTplList {

    public static final Log log = LogFactory.getLog(StockChangeLogListPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"tbmain"});
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        log.info("StockChangeLogListPlugin filterContainerInit in。");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam("billFormId");
        // A missing parameter is treated as the log bill, and any other bill form id leaves the
        // filter setup done by the base class unchanged.
        if (null != customParam && !StringUtils.equals("om_xmfstockchangelog", customParam.toString())) {
            return;
        }
        // The custom parameter is cast to a list of strings, and its single element becomes the
        // default org value.
        List<String> produceOrgIdFilter = (List<String>) formShowParameter.getCustomParam("useorgIdFilter");
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            if (!StringUtils.equals("org.id", fieldName)) {
                continue;
            }
            List<Object> defaultValues = filterColumn.getDefaultValues();
            // Defaults are cleared only when the column already had some and the caller passed a
            // list. A one-element list such as ["100"] then sets 100, while ["100", "200"] leaves
            // the column with no default at all.
            if (!defaultValues.isEmpty() && null != produceOrgIdFilter) {
                defaultValues.clear();
                if (produceOrgIdFilter.size() == 1) {
                    String produceOrgId = produceOrgIdFilter.get(0);
                    filterColumn.setDefaultValue(produceOrgId);
                }
            }
        }
        log.info("StockChangeLogListPlugin filterContainerInit out。");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Other operation keys get only the base class handling.
        if("changelogdetail".equals(afterDoOperationEventArgs.getOperateKey())) {
            // 获取单据列表，并获取其当前选中行
            BillList billList = this.getView().getControl("billlistap");
            ListSelectedRow lsr = billList.getCurrentSelectedRowInfo();
            // 选中行或其主键为空时不处理
            if(lsr==null || lsr.getPrimaryKeyValue()==null){
                return;
            }
            // 显示表单对象，并设置主键值和表单编码
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setPkId(lsr.getPrimaryKeyValue());
            billShowParameter.setFormId("om_xmfstockchangelog");
            // 打开模式：模态
            billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            billShowParameter.setCaption("");
            this.getView().showForm(billShowParameter);
        }

    }
}
