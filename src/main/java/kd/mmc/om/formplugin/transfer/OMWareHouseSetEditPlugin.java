/*
 * Guards the lookups and the save check on a transfer bill's receiving warehouse settings.
 * registerListener makes this instance the before-F7 listener of the supplier, in-org,
 * in-warehouse and in-location controls, and beforeF7Select dispatches on the control key. A
 * lookup is cancelled with a tip while the field it depends on is empty: orgfield for supplier and
 * in-org, inorg for in-warehouse, and inwarehouse for in-location. The in-location lookup is
 * further limited to the locations on the chosen warehouse. On save, beforeDoOperation requires
 * the in-warehouse, and also the in-location when that warehouse has isopenlocation set.
 */
package kd.mmc.om.formplugin.transfer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 外协调拨单仓库信息设置编辑插件
 */

public class OMWareHouseSetEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
	//收货方
	private static final String SUPPLIER="supplier";
	//调入组织
	private static final String IN_ORG="inorg";
	//调入仓库
	private static final String IN_WAREHOUSE="inwarehouse";
	//调入仓位
	private static final String IN_LOCATION="inlocation";

	/**
	 * 注册监听
	 * @param e
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The same instance serves all four lookups, so these control keys must match the cases in
		// beforeF7Select's switch.
		BasedataEdit supplier=this.getView().getControl(SUPPLIER);
		supplier.addBeforeF7SelectListener(this);
		BasedataEdit inorg=this.getView().getControl(IN_ORG);
		inorg.addBeforeF7SelectListener(this);
		BasedataEdit inwarehouse=this.getView().getControl(IN_WAREHOUSE);
		inwarehouse.addBeforeF7SelectListener(this);
		BasedataEdit inlocation=this.getView().getControl(IN_LOCATION);
		inlocation.addBeforeF7SelectListener(this);


	}

	/**
	 * 操作前事件
	 * @param e
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		// Only the save operation is checked; every other operation key passes through.
		String key = ((AbstractOperate) e.getSource()).getOperateKey();
		if (StringUtils.equals("save",key)) {
			//调入仓库-启用仓位，然后调入仓位必录
			DynamicObject inwarehouse = getValue(e,"inwarehouse",ResManager.loadKDString("调入仓库","OMWareHouseSetEditPlugin_0","mmc-om-formplugin", new Object[0]));
			// A warehouse with isopenlocation true and no inlocation cancels the save with a tip;
			// a warehouse without it saves with inlocation left empty.
			if(inwarehouse != null && inwarehouse.getBoolean("isopenlocation")) {
				Object inlocation = this.getModel().getValue("inlocation");
				if(null==inlocation) {
					this.getView().showTipNotification(ResManager.loadKDString("\"调入仓库\"启用仓位，\"调入仓位\"必录。","OMWareHouseSetEditPlugin_1","mmc-om-formplugin", new Object[0]));
					e.setCancel(true);
				}
			}
		}
	}

	/**
	 * 根据字段名获取值
	 * @param fieldName 字段名
	 * @param displayName 字段显示名称
	 * @return  值
	 */
	private DynamicObject getValue(BeforeDoOperationEventArgs e, String fieldName, String displayName) {
		//指定字段必填控制
		IDataModel model = this.getModel();
		Object baseData = model.getValue(fieldName);
		// ObjectUtils.isEmpty treats null as empty, so an unset field cancels the operation, but
		// the value is still returned (null) for the caller to test.
		if (ObjectUtils.isEmpty(baseData)) {
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("请选择%s后保存","OMWareHouseSetEditPlugin_2","mmc-om-formplugin", new Object[0]),displayName));
			e.setCancel(true);
		}
		return (DynamicObject) baseData;
	}


	/**
	 * F7之前添加过滤条件
	 * @param e
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		Control con = (Control)e.getSource();
		String key = con.getKey();
		// Supplier and in-org both go through beforeSupplierF7Select, so both wait for orgfield.
		switch (key) {
			case SUPPLIER://收货方
				this.beforeSupplierF7Select(e);
				break;
			//调入组织
			case IN_ORG:
				this.beforeSupplierF7Select(e);
				break;
			case IN_WAREHOUSE:
				//调入仓库
				Object value = this.getModel().getValue("inorg");
				// Only the empty case is handled here; once inorg is set the warehouse lookup
				// opens without an added filter.
				if (value == null) {
					e.setCancel(true);
					this.getView().showTipNotification(ResManager.loadKDString("请先选择\"调入组织\"。","OMWareHouseSetEditPlugin_3","mmc-om-formplugin", new Object[0]));
				}
				break;
			//调入仓位
			case IN_LOCATION:
				inlocationFieldBeforeF7Select(e);
				break;
			default:
				break;
		}
	}

	/**
	 * 为调入仓位添加过滤条件
	 * @param e
	 */
	private void inlocationFieldBeforeF7Select(BeforeF7SelectEvent e) {
		//根据调入单的调入仓库过滤
		List<Object> locationList = new ArrayList<Object>();
		DynamicObject warehouse = (DynamicObject) this.getModel().getValue("inwarehouse");
		if (warehouse == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请先录入\"调入仓库\"。","OMWareHouseSetEditPlugin_5","mmc-om-formplugin", new Object[0]));
			e.setCancel(true);
			return;
		}
		//重新加载仓库，读取其仓位分录
		warehouse = BusinessDataServiceHelper.loadSingle(warehouse.getPkValue(), "bd_warehouse");
		DynamicObjectCollection col = warehouse.getDynamicObjectCollection("entryentity");
		for (int i=0; i<col.size(); i++) {
			DynamicObject obj = col.get(i);
			DynamicObject location = (DynamicObject) obj.get("location");
			// Entry rows without a location are skipped, so only real location ids reach the
			// filter.
			if (location != null)
				locationList.add(location.getPkValue());
		}
		ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
		// The id-in filter limits the list to the collected ids; a warehouse whose entries hold
		// locations 11 and 12 shows only those two.
		QFilter qfilter = new QFilter("id", "in", locationList);
		listShowParameter.getListFilterParameter().getQFilters().add(qfilter);
	}

	/**
	 * 要求优先选择生产组织。
	 * @param e
	 */
	private void beforeSupplierF7Select(BeforeF7SelectEvent e) {
		// Both the supplier and in-org lookups are cancelled with a tip until orgfield has a
		// value.
		Object value = this.getModel().getValue("orgfield");
		if (value == null) {
			e.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString("请先选择\"生产组织\"。","OMWareHouseSetEditPlugin_4","mmc-om-formplugin", new Object[0]));
		}

	}
}
