/*
 * A form plugin that narrows a bill list to rows whose entry procedure is among the procedures
 * chosen in the form's procedure field. Clicking that field opens a multi-select procedure list.
 * The list shows only procedures with status C and enable 1, and it is scoped to the form's org.
 * When the list closes, closedCallBack writes the selected names into the field, joined with
 * semicolons. Before each list bind, and after the importapply operation, the field is split back
 * into values and added to the list as an "in" filter on billentry.workproexp.
 */
package kd.mmc.om.formplugin.quota;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * @Description 配额按本次下达工序过滤
 */
public class MftQutoOrderOprPlugin extends AbstractFormPlugin implements BeforeBindDataListener {
    /** 行选工序 */
    private static final String QUERYOPR = "qyeryopr";
    private static final String PCREATION = "creation";
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The bind hook is only registered when the form has a billlistap control.
		BillList billList = this.getControl("billlistap");
		if (billList != null) {
			billList.addBeforeBindDataListener(this);
        }
		this.addClickListeners("procedure");
	}
	
	/**
	 * 绑定数据前进行过滤
	 */
	public void beforeBindData(BeforeBindDataEvent beforeBindDataEvent) {
		BillList param = (BillList) beforeBindDataEvent.getSource();
		FilterParameter filterParameter = param.getFilterParameter();
		List<QFilter> qFilters = filterParameter.getQFilters();
		QFilter qFilter = getQFilter();
		if (qFilter != null) {
			qFilters.add(qFilter);
			// The JSON form of the applied filter goes into the page cache under "filter". The
			// else branch removes it, so no earlier filter stays cached once the field is empty.
			String smStr = SerializationUtils.toJsonString(qFilter);
			//缓存过滤条件
			this.getPageCache().put("filter", smStr);
		} else {
			this.getPageCache().remove("filter");
		}
	}
	
	/**
	 * 组装工序过滤条件
	 */
	private QFilter getQFilter() {
		QFilter qFilter = null;
		List<Object> procedurStrs = getQueryProcedurIds();
		// getQueryProcedurIds returns an empty list for an empty field, so this returns null and
		// callers add no filter.
		if (procedurStrs == null || procedurStrs.isEmpty()) {
			return qFilter;
		}
		// A field value "P1;P2" becomes billentry.workproexp in ("P1", "P2").
		qFilter = new QFilter("billentry.workproexp","in", procedurStrs);
		return qFilter;
	}
	
    /**
     * 导入后按工序重新过滤并刷新列表
     */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String key = afterDoOperationEventArgs.getOperateKey();
		BillList billList = this.getControl("billlistap");
		switch (key) {

			case "importapply":
				// After an import, the procedure filter is appended to the list's current filters.
				// The selection is cleared before the refresh.
				QFilter value = getQFilter();
				FilterParameter filterParameter = billList.getFilterParameter();
				List<QFilter> qFilters = filterParameter.getQFilters();
				if (value != null) {
					qFilters.add(value);
				}
				billList.clearSelection();
				billList.refresh();
				break;

			default:
		}
	}

	/**
	 * 工序选择
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		if (StringUtils.equals("procedure", control.getKey())) {
			QFilter qFilter = new QFilter("status", "=", "C");
			qFilter.and(new QFilter("enable", "=", "1"));
			ListFilterParameter lfp = new ListFilterParameter();
			lfp.setFilter(qFilter);

			ListShowParameter lsp = ShowFormHelper.createShowListForm("mpdm_workprocedure", true);
			DynamicObject org = (DynamicObject) this.getModel().getValue("org");
			lsp.setListFilterParameter(lfp);
			// Scopes the picker to the org's id when one is filled.
			if (org != null) {
				lsp.setUseOrgId((Long) org.getPkValue());
			}
			// Sends the selection back to closedCallBack under the QUERYOPR action id.
			lsp.setCloseCallBack(new CloseCallBack(this, QUERYOPR));
			this.getView().showForm(lsp);
		}
	}

	/**
	 * The field is split on semicolons with no trimming, so "P1;P2" yields [P1, P2]. An empty or
	 * null field yields an empty list.
	 */
	private List<Object> getQueryProcedurIds() {
		// 本次生成选择的工序
		String procedures = (String) this.getModel().getValue("procedure");
		List<Object> procedureStrs = new ArrayList<>(16);
    	if (StringUtils.isNotEmpty(procedures)) {
    		String[] split = procedures.split(";");
    		for (int i = 0; i < split.length; i++) {
    			procedureStrs.add(split[i]);
    		}
        }
		return procedureStrs;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		IDataModel model = this.getModel();
		String actionId = e.getActionId();
		if (StringUtils.equals(actionId, QUERYOPR)) {
			// A set holds the names, so duplicate names collapse. The joined order follows hash
			// order, not the order of selection.
			Set<String> values = new HashSet<>(10);
			// 被选中的数据
			ListSelectedRowCollection returnDatas = (ListSelectedRowCollection) e.getReturnData();
			// If the picker closes with nothing selected, the field keeps its old value.
			if (returnDatas == null || returnDatas.size() < 1) {
				return;
			}
			for (ListSelectedRow returnData : returnDatas) {
				if (StringUtils.isNotEmpty(returnData.getName())) {
					values.add(returnData.getName());
				}
			}
			// The field is only written when at least one non-empty name came back. updateView
			// then pushes the new value to the page.
			if (values.size() > 0) {
				model.setValue("procedure", String.join(";", values));
				this.getView().updateView("procedure");
			}
			
		}
	}
}
