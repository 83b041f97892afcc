/*
 * Extends the stock change template edit form with a header supplier field, "suppliertop". On new
 * data it picks a default transaction type when exactly one matches. Before binding, it copies the
 * supplier shared by all entry orders to the header or clears it, and after binding and on each
 * entry row click it keeps the header supplier enabled. When the header supplier changes on a bill
 * in status "A" that has entries, propertyChanged caches the old and new supplier ids and asks for
 * confirmation. confirmCallBack then either clears all entries and applies the new supplier, or
 * restores the old one.
 */
package kd.mmc.om.formplugin;

import java.util.EventObject;
import java.util.Objects;

import kd.bd.mpdm.formplugin.stockchange.StockChangeTplEdit;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class XOmMftStockEdit extends StockChangeTplEdit {


    /**
     * Page cache key for a re-entry flag. While it holds "true", propertyChanged does nothing, so
     * the value changes made by these handlers do not start another prompt.
     */
    private static final String ISSTOCKCHANGEX = "isStockChangeX";
    private static final String FALSE = "false";
    /**
     * Page cache key for the previous header supplier id, which is "0" when there was none.
     */
    private static final String OLDXSTOCKSUPOBJ = "oldXStockSupObj";
    private static final String SUPPLIERTOP = "suppliertop";


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setDefaultTrans();
    }

    /**
     * 组织下唯一的默认委外事务类型时，设为默认事务类型
     */
    private void setDefaultTrans(){
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org == null){
            return ;
        }
        // The filter requires isfault = 1, the org's base data scope, pomorom "O", status "C",
        // enabled, and isstockchange = 1.
        QFilter qFilter = new QFilter("isfault", "=", "1");
        // The org primary key is parsed to long for the base data filter and must be numeric.
        QFilter planFilter = BaseDataServiceHelper.getBaseDataFilter("mpdm_transactproduct",Long.parseLong(org.getPkValue().toString()));
        qFilter.and(planFilter);
        qFilter.and(new QFilter("pomorom","=","O"));
        qFilter.and(new QFilter("status","=","C"));
        qFilter.and(new QFilter("enable","=","1"));
        qFilter.and(new QFilter("isstockchange","=","1"));
        DynamicObject[] load = BusinessDataServiceHelper.load("mpdm_transactproduct", "number,name", new QFilter[]{qFilter});
        // Exactly one match sets the transaction type by its number; zero or several matches leave
        // the field unchanged.
        if (load != null && load.length == 1) {
            this.getModel().setItemValueByNumber("transactiontypeid",load[0].getString("number"));
        }
    }


    /**
     * 表头供应商设为可编辑
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setEnable(true, SUPPLIERTOP);
    }

    /**
     * 点击分录行时，表头供应商设为可编辑
     *
     * @param evt
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        super.entryRowClick(evt);
        this.getView().setEnable(true, SUPPLIERTOP);
    }

    /**
     * 各分录订单的供应商一致时带到表头供应商，不一致时清空表头供应商
     *
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection stockEntrys = dataEntity.getDynamicObjectCollection("stockentry");
        if (!stockEntrys.isEmpty() && stockEntrys.size() > 0) {
            // The first entry's order supplier is the reference, and a missing order counts as a
            // null supplier.
            DynamicObject orderf7 =stockEntrys.get(0).getDynamicObject("entryorderentryid");
            DynamicObject supply = orderf7 == null ? null : orderf7.getDynamicObject("supplier");
            for (DynamicObject stockEntry : stockEntrys) {
                DynamicObject newOrderf7=stockEntry.getDynamicObject("entryorderentryid");
                DynamicObject newSupply = newOrderf7 == null ? null : newOrderf7.getDynamicObject("supplier");
                // An entry flagged islead ends the method at once and leaves the header supplier
                // untouched, even if the suppliers checked so far differed.
                if (stockEntry.getBoolean("islead")){
                    return;
                }
                // Supplier keys are compared with Objects.equals, so two null suppliers count as
                // equal. For example, suppliers S1, S1 set the header to S1, and S1, S2 clear it.
                if (!Objects.equals(supply == null ? null : supply.getPkValue(),
                        newSupply == null ? null : newSupply.getPkValue())){
                    this.getModel().setValue(SUPPLIERTOP,null);
                    return ;
                }
            }
            this.getModel().setValue(SUPPLIERTOP,supply);
        }
    }

    /**
     * 切换表头供应商时，暂存新旧供应商并提示是否清除组件明细
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        if("true".equals(this.getPageCache().get(ISSTOCKCHANGEX))){
            return;
        }
        // The flag is raised before the property name is checked, so it covers every property
        // change until it is reset at the end of the method.
        this.getPageCache().put(ISSTOCKCHANGEX,"true");
        if(SUPPLIERTOP.equals(key)){
            DynamicObject newObj=(DynamicObject)e.getChangeSet()[0].getNewValue();
            DynamicObject oldObj=(DynamicObject)e.getChangeSet()[0].getOldValue();
            // "0" stands for an empty supplier in the cache, and confirmCallBack relies on this.
            String newSupplierId=newObj == null ? "0" : newObj.getPkValue().toString();
            String oldSupplierId=oldObj == null ? "0" : oldObj.getPkValue().toString();
            this.getPageCache().put("newXStockSupObj",newSupplierId);
            this.getPageCache().put(OLDXSTOCKSUPOBJ,oldSupplierId);
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("stockentry");
            Object billStatus = this.getModel().getValue("billstatus");
            // The comparison reads back the old id cached just above, so it amounts to new != old.
            // For example, changing from 100 to 200 on a status "A" bill with one entry prompts,
            // while re-selecting 100 does not.
            if ("A".equals(billStatus)&&!newSupplierId.equals(this.getPageCache().get(OLDXSTOCKSUPOBJ))&&entryEntity != null && !entryEntity.isEmpty()) {
                // 切换供应商确认框
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("tranSupChange", this);
                String confirmTip = ResManager.loadKDString("委外加工商切换，将清除组件明细信息，是否确认切换？",
                        "XOmMftStockEdit_0", "mmc-om-formplugin", new Object[0]);
                // showConfirm does not block; the answer arrives later in confirmCallBack under
                // the id "tranSupChange".
                this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            }
        }
        this.getPageCache().put(ISSTOCKCHANGEX,FALSE);
    }

    /**
     * 消息框回调
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (StringUtils.equals("tranSupChange", messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                // 删除分录
                int entryNum = this.getModel().getEntryRowCount("stockentry");
                // Row 0 is deleted entryNum times because the remaining rows shift up after each
                // deletion; for example, three rows take three deletions at index 0.
                for (int i = 0; i < entryNum; i++) {
                    this.getModel().deleteEntryRow("stockentry", 0);
                }
                super.showEntryDetial();
                // The cached new id is parsed as long. When the new supplier was empty, this sets
                // the value 0.
                this.getModel().setValue(SUPPLIERTOP,Long.parseLong(this.getPageCache().get("newXStockSupObj")));
            } else {
                // On cancel, the flag is raised so that the resets below do not prompt again.
                this.getPageCache().put(ISSTOCKCHANGEX,"true");
                // The header is cleared first and then set back to the old id, unless the old id
                // was "0", in which case it stays empty.
                this.getModel().setValue(SUPPLIERTOP,null);
                if(!"0".equals(this.getPageCache().get(OLDXSTOCKSUPOBJ))){
                    this.getModel().setValue(SUPPLIERTOP,Long.parseLong(this.getPageCache().get(OLDXSTOCKSUPOBJ)));
                }
                this.getPageCache().put(ISSTOCKCHANGEX,FALSE);
            }
        }
    }
}
