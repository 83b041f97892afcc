/*
 * Supports editing of a bill that carries a stockentry table of material issue rows, keeping row
 * values and their header mirror fields (names ending in "field") in step. Before binding it gives
 * new rows ids; after binding it locks the warehouse cell on jump-level rows. Field changes route
 * a supply-organization change to receiving-warehouse defaults, and on initial bills route
 * issue-quantity changes to a recalculation of the selected row. Import into om_mftstock
 * re-applies each row through the same linkage helpers, gathers row and whole-bill check errors,
 * and cancels on any error. The page cache key isIgnoreChangeMftstock is the flag that
 * calculateQty checks and that setDefault also sets.
 */
package kd.mmc.om.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.business.helper.MaterialInvInfoHelper;
import kd.bd.mpdm.common.mftorder.utils.MPDMMftGenStocksUtils;
import kd.bd.mpdm.common.query.helper.MaterialMftQueryHelper;
import kd.bd.mpdm.common.query.helper.MaterialPlanQueryHelper;
import kd.bd.mpdm.common.query.helper.MaterialQueryHelper;
import kd.bd.mpdm.common.stockchange.utils.EntityNameUtils;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.mmc.om.business.stock.OMStockDataCheck;
import kd.mmc.om.common.utils.OMBigDecimaUtil;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 制造工单分录
 */
public class OmMftStockEdit extends AbstractBillPlugIn {


    /**
     * Ids are requested in one batch sized to the row count, and row i takes the i-th id only when
     * its own id is 0. Rows that already have ids leave their reserved slot unused. Example: rows
     * with ids 0, 57, 0 take genLongIds[0] and genLongIds[2], and genLongIds[1] is dropped.
     */
    @Override
    public void beforeBindData(EventObject e) {
        ORM orm = ORM.create();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("stockentry");
        long[] genLongIds = orm.genLongIds("om_mftstock.stockentry", dynamicObjectCollection.size());
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            DynamicObject dynamicObject = dynamicObjectCollection.get(i);
            Long rowid = dynamicObject.getLong("id");
            if (rowid == 0) {
                dynamicObject.set("id", genLongIds[i]);
            }
        }
        // The base binding is called after the ids are filled, so it sees every row with a
        // non-zero id.
        super.beforeBindData(e);
    }
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // For any billstatus other than "A", the model's data-changed flag is cleared after each
        // change, so edits made in that state do not leave the bill marked as changed.
        if (!"A".equals(this.getModel().getValue("billstatus"))){
            this.getView().getModel().setDataChanged(false);
        }
        String key = e.getProperty().getName();
        // Only the first entry of the change set is read. For supplyorgfield its new value is the
        // chosen supply organization object.
        Object newObj = e.getChangeSet()[0].getNewValue();
        int currentSelectIndex = getSelectEntryRowIndex();
        if (StringUtils.equals("supplyorgfield", key)) {
            setWareHouse(newObj,currentSelectIndex);
        }
        Object isinitbill = this.getModel().getValue("isinitbill");
        // The value is turned into text and parsed. Only "true" (any letter case) counts, so null
        // or any other value skips the initial-bill handling.
        if (isinitbill!=null && Boolean.parseBoolean(isinitbill.toString())){
            initBillPropertyChanged(e);
        }
    }

    /**
     * Fills the receiving warehouse and location of the given row, and their header mirrors, from
     * om_warehouseset records that match the bill org, the new supply org as inorg, enable "1" and
     * the order entry's supplier. It returns with nothing written when the row's isstockallot is
     * empty or false, the new value is empty, the header has no order entry, that entry has no
     * supplier, or no record matches.
     */
    private void setWareHouse(Object newObj,int currentSelectIndex) {
        IDataModel model = this.getModel();
        DynamicObject org = (DynamicObject) model.getValue("org");
        Object isstockallot = model.getValue("isstockallot", currentSelectIndex);
        if (ObjectUtils.isEmpty(isstockallot)){
            return;
        }
        if (ObjectUtils.isEmpty(newObj)) {
            return;
        }
        // The row's isstockallot is cast to Boolean, and only true goes on to the lookup.
        if ((Boolean) isstockallot){
            DynamicObject orderEntry = (DynamicObject) this.getModel().getValue("orderentryid");
            if (null == orderEntry) {
                return;
            }
            // The supplier comes from the header's order entry, not from the row's supplierid.
            DynamicObject supplier = orderEntry.getDynamicObject("supplier");
            QFilter qf = new QFilter("orgfield", "=", org.getPkValue());
            qf.and(new QFilter("inorg", "=", ((DynamicObject) newObj).getPkValue()));
            qf.and(new QFilter("enable", "=", "1"));
            // The query runs only when a supplier exists. Without one, nothing is looked up or
            // written.
            if (null != supplier) {
                qf.and(new QFilter("supplier", "=", supplier.getPkValue()));
                Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("om_warehouseset", new QFilter[]{qf});
                if (MapUtils.isEmpty(datas)) {
                    return;
                }
                // Every matching record writes the same four fields. When several records match,
                // the values left are those of the last record the loop visits.
                for (DynamicObject data : datas.values()) {
                    DynamicObject inwarehouse = data.getDynamicObject("inwarehouse");
                    DynamicObject inlocation = data.getDynamicObject("inlocation");
                    // Row fields take the row index. The header mirrors warehousefield and
                    // locationfield are written without one.
                    model.setValue("warehouseid", inwarehouse, currentSelectIndex);
                    model.setValue("warehousefield", inwarehouse);
                    model.setValue("location", inlocation, currentSelectIndex);
                    model.setValue("locationfield", inlocation);
                }
            }
        }
    }

    /**
     * 获取选中的行的索引
     */
    private int getSelectEntryRowIndex() {
        // Returns the first selected row of the stockentry grid, or -1 when getSelectRows gives
        // null or an empty array. With several rows selected, only the first counts.
        int currentEntryIndex = -1;
        EntryGrid entryGrid = this.getView().getControl("stockentry");
        int[] selectRows = entryGrid.getSelectRows();
        // Both the null and the empty-array case fall through to the -1 default.
        if (selectRows != null && selectRows.length > 0) {
            currentEntryIndex = selectRows[0];
        }
        return currentEntryIndex;
    }

    /**
     * 是否跳层转序领料
     */
    public boolean isJumpLevel(int rowIndex) {
        // -1, the no-selection value from getSelectEntryRowIndex, returns false at once. Any other
        // index reads the row's isjumplevel and unboxes it as a Boolean.
        if (rowIndex == -1)
            return false;
        // Called by setAuxpropLock with the imported row's index, which comes from its seq.
        return (Boolean) this.getModel().getValue("isjumplevel", rowIndex);
    }

    @Override
    public void afterBindData(EventObject e) {
        // The lock is applied after the base binding, so it acts on the rows just bound.
        super.afterBindData(e);
        // 控制跳层转序的分录仓库不能编辑
        lockJumpLevelRowData();
    }

    /**
     * Same test as the index overload, read straight from a row object. lockJumpLevelRowData uses
     * it while walking the collection.
     */
    public boolean isJumpLevel(DynamicObject stockEntry) {
        return stockEntry.getBoolean("isjumplevel");
    }
    
    /**
     * Walks stockentry by position and disables the warehouseid cell of each row whose isjumplevel
     * is true. Rows where it is false are not touched, so this method only locks and never
     * re-enables.
     */
    public void lockJumpLevelRowData() {
        DynamicObjectCollection stockDymcol = (DynamicObjectCollection) this.getModel().getValue("stockentry");
        for (int i = 0; i < stockDymcol.size(); i++) {
            DynamicObject stockEntry = stockDymcol.get(i);
            if(isJumpLevel(stockEntry)) {
                // The grid position i is used as the view row index, which relies on the
                // collection order matching the grid order.
                this.getView().setEnable(Boolean.FALSE, i, "warehouseid");
            }
        }  
    }
    
    /**
     * 期初领料单单据编辑时字段属性变化事件
     */
    private void initBillPropertyChanged(PropertyChangedArgs e){
        // Only the three header issue-quantity fields lead to calculateQty. After it runs, the
        // case falls into default, which only breaks.
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        switch (name) {
            // All three share one recalculation, because each appears in both formulas inside
            // calculateQty.
            case "actissueqtyfield":
            case "rejectedqtyfield":
            case "feedingqtyfield":
                calculateQty();
            default:
                break;
        }
    }

    private void calculateQty() {
        // The flag isIgnoreChangeMftstock is set to "true" before the model writes below and back
        // to "false" at the end. Any call made while it reads "true" returns here with nothing
        // written.
        Object ignore = this.getPageCache().get("isIgnoreChangeMftstock");
        if ("true".equals(ignore)){
            return;
        }
        // The selected grid row is the row that receives the recalculated values. Without a
        // selection there is no target row, so nothing changes.
        EntryGrid entryGrid = this.getView().getControl("stockentry");
        if (entryGrid.getSelectRows().length == 0){
            return;
        }
        int entryIndex = entryGrid.getSelectRows()[0];
        // A -1 entry is rejected as well as an empty selection, so no row value is written to a
        // negative index.
        if (entryIndex == -1){
            return;
        }
        // The flag is set before the first setValue, so writes made below cannot start another run
        // of this method.
        this.getPageCache().put("isIgnoreChangeMftstock", "true");
        BigDecimal extraratioqtyfield = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("extraratioqtyfield"));
        BigDecimal demandqtyfield = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("demandqtyfield"));
        BigDecimal actissueqtyfield = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("actissueqtyfield"));
        BigDecimal rejectedqtyfield = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("rejectedqtyfield"));
        BigDecimal feedingqtyfield = OMBigDecimaUtil.toBigDecimal(this.getModel().getValue("feedingqtyfield"));
        // Unissued = demand − actual issue + rejected − feeding. Can-send uses the over-issue
        // allowance (extraratioqtyfield) in place of demand. Example: demand 100, allowance 105,
        // issued 60, rejected 5, feeding 10 gives unissued 35 and can-send 40.
        BigDecimal unissueQty = demandqtyfield.subtract(actissueqtyfield).add(rejectedqtyfield).subtract(feedingqtyfield);
        BigDecimal cansendqty = extraratioqtyfield.subtract(actissueqtyfield).add(rejectedqtyfield).subtract(feedingqtyfield);
        // The out quantity mirrors the actual issue quantity, on the header and on the row alike.
        this.getModel().setValue("outqtyfield", actissueqtyfield);
        this.getModel().setValue("cansendqtyfield", cansendqty);
        this.getModel().setValue("outqty", actissueqtyfield, entryIndex);
        this.getModel().setValue("unissueqty", unissueQty, entryIndex);
        this.getModel().setValue("actissueqty", actissueqtyfield, entryIndex);
        this.getModel().setValue("rejectedqty", rejectedqtyfield  , entryIndex);
        this.getModel().setValue("feedingqty", feedingqtyfield, entryIndex);
        this.getModel().setValue("cansendqty", cansendqty, entryIndex);
        // Use and WIP quantities need the header order entry. Without one, they keep their earlier
        // values.
        DynamicObject orderEntry = (DynamicObject) this.getModel().getValue("orderentryid");
        if (orderEntry!=null) {
            DynamicObject entry = getModel().getEntryRowEntity("stockentry", entryIndex);
            DynamicObject transactiontype = (DynamicObject) this.getModel().getValue("transactiontypeid");
            // The row, the order entry key, the header transaction type and the order entity name
            // "om_mftorder" go to the shared utility, and its result is written to the header and
            // the row.
            BigDecimal useQty = MPDMMftGenStocksUtils.aculUseQty(entry, orderEntry.getPkValue(), transactiontype, "om_mftorder");
            this.getModel().setValue("useqtyfield", useQty);
            this.getModel().setValue("useqty", useQty, entryIndex);
            BigDecimal wipqty = MPDMMftGenStocksUtils.aculWIPQty(entry);
            this.getModel().setValue("wipqtyfield", wipqty);
            this.getModel().setValue("wipqty", wipqty, entryIndex);
        }
        // The flag is reset only on this path. The early returns above leave it unchanged.
        this.getPageCache().put("isIgnoreChangeMftstock", "false");
    }

    /**
     * After rows are imported into om_mftstock, it rejects the import when the bill is not an
     * initial issue bill. Otherwise it replays each row's imported values through the linkage
     * helpers, adds an error for each row whose supply org is out of range, runs OMStockDataCheck
     * on the whole model, and cancels with one combined message when any error text has built up.
     */
    @Override
    public void afterImportData(ImportDataEventArgs e) {
        super.afterImportData(e);
        IDataModel model = this.getModel();
        String entityKey = model.getDataEntityType().getName();
        
        // Any other entity type using this plugin returns with nothing changed.
        if (!"om_mftstock".equals(entityKey))
            return;
        StringBuilder err = new StringBuilder();
        DynamicObject dataEntity = model.getDataEntity();
        // A non-initial bill is refused outright, before any row is looked at. The message comes
        // from the localized resource OmMftStockEdit_0.
        boolean isinitbill = dataEntity.getBoolean("isinitbill");  //是否期初领料
        if (!isinitbill){
            err.append(ResManager.loadKDString("系统中单据为非初始化单据，不允许引入","OmMftStockEdit_0",
                    "mmc-om-formplugin",new Object[0]));
            e.setCancel(true);
            List<String> errors = new ArrayList<>(2);
            errors.add(err.toString());
            e.setCancelMessages(0, 0, errors);
            return;
        }
        // Lists the organizations linked to the bill org through relation
        // "Production_TO_Inventory_S", going toorg from view type "04" to view type "05", with the
        // bill org itself included. Each row's imported supply org must be in this list.
        OrgRelationParam orgRelationParam = new OrgRelationParam();
        orgRelationParam.setOrgId(dataEntity.getDynamicObject("org").getLong("id"));
        orgRelationParam.setFromViewType("04");
        orgRelationParam.setIncludeSelf(true);
        orgRelationParam.setDirectViewType("toorg");
        orgRelationParam.setToViewType("05");
        orgRelationParam.setNumber("Production_TO_Inventory_S");
        // The list is fetched once and reused for every row.
        List<Long> bizRelationOrgIds = OrgUnitServiceHelper.getBizRelationOrgIds(orgRelationParam);
        DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("stockentry");
        // Rows are walked in collection order. Every write below uses index, which comes from seq,
        // so the model row and the collection row are taken to be the same.
        for (DynamicObject entry : entryColl) {
            // seq is 1-based, so seq 1 gives index 0 and seq 3 gives index 2.
            int index = entry.getInt("seq") - 1;
            // The raw imported values are captured before any helper runs, because helpers such as
            // setDefault overwrite many of the same fields with material defaults. The saved
            // values are written back further down, so the imported data is what remains.
            Object materialObj = entry.get("materialid");
            Object isbackflushObj = entry.get("isbackflush");
            Object warehouseidObj = entry.get("warehouseid");
            Object locationObj = entry.get("location");
            Object supplymodeObj = entry.get("supplymode");
            Object supplyorgidObj = entry.get("supplyorgid");
            Object supplieridObj = entry.get("supplierid");
            Object isstockallotObj = entry.get("isstockallot");
            Object outorgunitidObj = entry.get("outorgunitid");
            Object qtynumeratorObj = entry.get("qtynumerator");
            Object qtydenominatorObj = entry.get("qtydenominator");
            Object fixscrapObj = entry.get("fixscrap");
            Object wastagerateformulaObj = entry.get("wastagerateformula");
            Object scraprateObj = entry.get("scraprate");
            Object overissuecontrlObj = entry.get("overissuecontrl");
            Object qtytypeObj = entry.get("qtytype");
            Object iscannegativeObj = entry.get("iscannegative");
            Object outwarehouseidObj = entry.get("outwarehouseid");
            Object batchnoObj = entry.get("batchno");
            BigDecimal actissueqty = entry.getBigDecimal("actissueqty");
            BigDecimal rejectedqty = entry.getBigDecimal("rejectedqty");
            BigDecimal feedingqty = entry.getBigDecimal("feedingqty");
            BigDecimal allotqty = entry.getBigDecimal("allotqty");
            boolean isbulkmaterial = entry.getBoolean("isbulkmaterial");
            // The out quantity starts equal to the imported actual issue quantity.
            entry.set("outqty", actissueqty);
            //补充其他属性信息
            String sourceType = entry.getString("sourcetype");
            // For sourcetype "B" the full material linkage runs before the imported values are
            // restored.
            if ("B".equals(sourceType))
            {
                // A "B" row with no material skips everything below for that row, including the
                // supply-org check and the quantity recalculation.
                if (materialObj == null)
                    continue;
                // Order matters: the unit and the issue limits come first, then the material
                // defaults, then the allotment and lock handling. Last comes the ratio
                // recalculation from the numerator now held in the model.
                change4material(materialObj, "materialunitid", true, index, index);
                change4material(materialObj, index, index);
                setDefault(index, index, materialObj);
                setAuxpropLock(materialObj, index, index);
                // The numerator is read back from the model, so it reflects whatever the helpers
                // above have just set.
                MPDMMftGenStocksUtils.change4qtyRes("qtynumerator", (BigDecimal) getModel().getValue("qtynumerator", index), getModel(), index, index, this.getView());
            }
            // The imported backflush value is restored and its linkage re-run with the show flag
            // true.
            if(isbackflushObj!=null){
                entry.set("isbackflush",isbackflushObj);
                MPDMMftGenStocksUtils.setbackflush(isbackflushObj, index, getModel(), this.getView(), true);
            }
            // After a supply mode is restored, setSupplyorgfield with an empty source may replace
            // the row's supplier (see that method).
            if(StringUtils.isNotBlank(supplymodeObj)){
                entry.set("supplymode",supplymodeObj);
                setSupplyorgfield("",index);
            }
            //校验供货库存组织
            if(supplyorgidObj!=null){
                // An org outside the related list is not written back, and an error naming the
                // 1-based row is appended. Example: index 2 produces a message for row 3.
                if(bizRelationOrgIds.contains(((DynamicObject)supplyorgidObj).getLong("id"))) {
                    entry.set("supplyorgid",supplyorgidObj);
                    setMaterialInvInfo(index);
                    setSupplyorgfield("",index);
                }else {
                    // The error only builds up here. The import is cancelled at the end, once
                    // every row has been processed.
                    err.append(String.format(
                            ResManager.loadKDString("第[%s]行分录供货库存组织,不在可选范围之内。", "OmMftStockEdit_1", "mmc-om-formplugin", new Object[0])
                            ,index+1));
                }
            }
            // The imported allotment flag is restored. isstockallotChange then clears the outgoing
            // org, warehouse and location when neither BOM expansion nor allotment applies.
            if(isstockallotObj!=null){
                entry.set("isstockallot",isstockallotObj);
                isstockallotChange(index,index);
            }
            // Over-issue control "B" recomputes the high and low limit quantities, and "A" clears
            // the limits through clearLimitQty. Every non-null value then recomputes the can-send
            // quantity.
            if(overissuecontrlObj!=null){
                entry.set("overissuecontrl",overissuecontrlObj);
                String overfield=overissuecontrlObj.toString();
                // The mode values are compared as text, so any value other than "A" or "B" only
                // gets the can-send recalculation.
                if ("B".equals(overfield)) {
                    MPDMMftGenStocksUtils.calHighQty(index, getModel(), this.getView(), true);
                    MPDMMftGenStocksUtils.calLowQty(index, getModel(), this.getView(), true);
                }
                else if ("A".equals(overfield)) {
                    clearLimitQty(index, index, "overissuecontrlfield");
                }
                // The can-send quantity is recomputed for any non-null control value.
                MPDMMftGenStocksUtils.aculCanSendQty(index, getModel(), true);
            }
            // Any non-null quantity type resets the ratio to 0/1 and zeroes the standard, demand
            // and unissued quantities. Imported numerator and denominator are applied again
            // further down when they are BigDecimal values.
            if(qtytypeObj!=null){
                entry.set("qtytype",qtytypeObj);
                model.setValue("qtydenominator", BigDecimal.ONE, index);
                model.setValue("qtynumerator", BigDecimal.ZERO, index);
                model.setValue("standqty", BigDecimal.ZERO, index);
                model.setValue("demandqty", BigDecimal.ZERO, index);
                model.setValue("unissueqty", BigDecimal.ZERO, index);
            }
            // A row marked as allowed negative goes through clearLimitQty with the key
            // "iscannegative", which also sets its actual issue to the demand quantity.
            if ((Boolean) iscannegativeObj) {
                clearLimitQty(index,index, "iscannegative");
            }
            // A bulk material also forces issue mode "C". Either way the imported bulk flag is
            // written back.
            if(isbulkmaterial){
                entry.set("isbulkmaterial",isbulkmaterial);
                entry.set("issuemode","C");
            }else {
                entry.set("isbulkmaterial",isbulkmaterial);
            }
            // Warehouse and location are restored here, after setDefault may have replaced them
            // with material defaults.
            if(warehouseidObj!=null){
                entry.set("warehouseid",warehouseidObj);
            }
            if(locationObj!=null){
                entry.set("location",locationObj);
            }
            // The imported supplier is kept. The "mustinput" source makes setSupplyorgfield only
            // change the supplier field's must-input state, without replacing supplierid.
            if(supplieridObj!=null){
                entry.set("supplierid",supplieridObj);
                setSupplyorgfield("mustinput",index);
            }
            if(outorgunitidObj!=null){
                entry.set("outorgunitid",outorgunitidObj);
            }
            // The instanceof checks also skip null values, so only numeric imports go through the
            // ratio recalculation.
            if ((qtynumeratorObj instanceof BigDecimal)) {
                entry.set("qtynumerator",qtynumeratorObj);
                MPDMMftGenStocksUtils.change4qtyRes("qtynumerator", (BigDecimal) qtynumeratorObj, getModel(), index, index, this.getView());
            }
            if ((qtydenominatorObj instanceof BigDecimal)) {
                entry.set("qtydenominator",qtydenominatorObj);
                MPDMMftGenStocksUtils.change4qtyRes("qtydenominator", (BigDecimal) qtydenominatorObj, getModel(), index, index, this.getView());
            }
            if ((fixscrapObj instanceof BigDecimal)) {
                entry.set("fixscrap",fixscrapObj);
                MPDMMftGenStocksUtils.change4qtyRes("fixscrap", (BigDecimal) fixscrapObj, getModel(), index, index, this.getView());
            }
            // For the wastage formula the helper gets BigDecimal.ONE as its value rather than the
            // imported formula, which is only stored on the row.
            if (wastagerateformulaObj != null) {
                entry.set("wastagerateformula",wastagerateformulaObj);
                MPDMMftGenStocksUtils.change4qtyRes("wastagerateformula", BigDecimal.ONE, getModel(), index, index, this.getView());
            }
            if ((scraprateObj instanceof BigDecimal)) {
                entry.set("scraprate",scraprateObj);
                MPDMMftGenStocksUtils.change4qtyRes("scraprate",(BigDecimal) scraprateObj, getModel(), index, index, this.getView());
            }
            if (batchnoObj != null) {
                entry.set("batchno", batchnoObj);
            }
            if (outwarehouseidObj != null) {
                entry.set("outwarehouseid",outwarehouseidObj);
            }
            // Imported quantities are written back only when strictly positive. Zero or negative
            // values leave whatever the helpers set.
            if (BigDecimal.ZERO.compareTo(actissueqty)<0) {
                entry.set("actissueqty", actissueqty);
            }
            if (BigDecimal.ZERO.compareTo(rejectedqty)<0) {
                entry.set("rejectedqty", rejectedqty);
            }
            if (BigDecimal.ZERO.compareTo(feedingqty)<0) {
                entry.set("feedingqty", feedingqty);
            }
            if (BigDecimal.ZERO.compareTo(allotqty)<0) {
                entry.set("allotqty", allotqty);
            }
            // Unissued and can-send quantities are recomputed from the row after all of the writes
            // above.
            entry.set("unissueqty",MPDMMftGenStocksUtils.aculUnSendQty(entry));
            entry.set("cansendqty",MPDMMftGenStocksUtils.aculCanSendQty(entry));
            String ordername="om_mftorder";
            // Use and WIP quantities are set on the row only when the header has an order entry.
            DynamicObject orderEntry = (DynamicObject) this.getModel().getValue("orderentryid");
            if (orderEntry != null) {
                DynamicObject transactiontype = (DynamicObject) this.getModel().getValue("transactiontypeid");

                entry.set("useqty", MPDMMftGenStocksUtils.aculUseQty(entry, orderEntry.getPkValue(), transactiontype, ordername));
                BigDecimal wipqty = MPDMMftGenStocksUtils.aculWIPQty(entry);
                entry.set("wipqty",wipqty);
            }
        }

        // OMStockDataCheck runs once over all rows, and its messages are appended after the row
        // errors.
        int rowcount = model.getEntryRowCount("stockentry");
        OMStockDataCheck returnData = new OMStockDataCheck(rowcount, model).invoke(model);
        StringBuilder checkerr = returnData.getErr();
        err.append(checkerr);
        // Any error text, from one row or from the bill-wide check, cancels the whole import.
        if(err.length()>0){
            e.setCancel(true);
            List<String> errors = new ArrayList<>(2);
            errors.add(err.toString());
            e.setCancelMessages(0, 0, errors);
        }
    }

    /**
     * 工单物料引入  修改类型联动逻辑，指定联动行
     * @param newObj
     * @param changeIndex 联动业务属性行
     * @param currentSelectIndex 当前分录行
     */
    private void change4material(Object newObj, int changeIndex, int currentSelectIndex) {
        // 清空可配置源头单据编号
        getModel().setValue("entryconfiguredcode", null, changeIndex);
        // A null material resets the row to backflush "A", not a key part, over-issue control "B"
        // and zero limits and quantities. The header mirrors are reset only when the changed row
        // is the selected one.
        if (newObj == null)
        {
            getModel().setValue("isbackflush", "A", changeIndex);
            getModel().setValue("iskeypart", Boolean.FALSE, changeIndex);
            getModel().setValue("overissuecontrl", "B", changeIndex);
            getModel().setValue("issinhighlimit", BigDecimal.ZERO, changeIndex);
            getModel().setValue("extraratioqty", BigDecimal.ZERO, changeIndex);
            getModel().setValue("issinlowlimit", BigDecimal.ZERO, changeIndex);
            getModel().setValue("lackraitioqty", BigDecimal.ZERO, changeIndex);
            // Header mirrors always follow the selected row, so they are written only when the
            // changed row is that row. The same rule holds in the other helpers.
            if (changeIndex == currentSelectIndex)
            {
                getModel().setValue("materielfield", null);
                getModel().setValue("backflushfield", Boolean.FALSE);
                getModel().setValue("iskeypartfield", Boolean.FALSE);
                getModel().setValue("overissuecontrlfield", "B");
                getModel().setValue("issinhighlimitfield", BigDecimal.ZERO);
                getModel().setValue("extraratioqtyfield", BigDecimal.ZERO);
                getModel().setValue("issinlowlimitfield", BigDecimal.ZERO);
                getModel().setValue("lackraitioqtyfield", BigDecimal.ZERO);
            }
        }
        else
        {
            String changetype = "A";
            if (StringUtils.equals(changetype, "A"))
            {
                // The object is taken as the manufacturing material record whose backflush,
                // key-part, limit and quota settings are copied to the row.
                DynamicObject mtfmaterial = (DynamicObject)newObj;

                getModel().setValue("isbackflush", mtfmaterial.get("isbackflush"), changeIndex);
                getModel().setValue("iskeypart", mtfmaterial.get("iskeypart"), changeIndex);
                // A missing high limit is treated as 0, which makes the allowance equal the
                // demand.
                BigDecimal issinhighlimit = mtfmaterial.get("issinhighlimit") == null ? BigDecimal.ZERO : mtfmaterial.getBigDecimal("issinhighlimit");

                getModel().setValue("issinhighlimit", issinhighlimit, changeIndex);
                // The demand quantity of the changed row.
                BigDecimal demandQty = (BigDecimal)getModel().getValue("demandqty", changeIndex);
                // The percentage is kept to 4 decimals, rounded half up.
                // Example: demand 100 with a high limit of 5 gives 100 × (1 + 0.0500) = 105.
                BigDecimal extraratioqty = demandQty.multiply(BigDecimal.ONE.add(issinhighlimit.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP)));
                getModel().setValue("extraratioqty", extraratioqty, changeIndex);
                // A missing low limit is treated as 0 as well.
                BigDecimal issinlowlimit = mtfmaterial.get("issinlowlimit") == null ? BigDecimal.ZERO : mtfmaterial.getBigDecimal("issinlowlimit");

                getModel().setValue("issinlowlimit", issinlowlimit, changeIndex);
                // Example: demand 100 with a low limit of 5 gives 100 × (1 − 0.0500) = 95.
                BigDecimal lackraitioqty = demandQty.multiply(BigDecimal.ONE.subtract(issinlowlimit.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP)));
                getModel().setValue("lackraitioqty", lackraitioqty, changeIndex);
                if (changeIndex == currentSelectIndex)
                {
                    getModel().setValue("materielfield", mtfmaterial);
                    getModel().setValue("backflushfield", mtfmaterial.get("isbackflush"));
                    getModel().setValue("iskeypartfield", mtfmaterial.get("iskeypart"));
                    getModel().setValue("issinhighlimitfield", issinhighlimit);
                    getModel().setValue("extraratioqtyfield", extraratioqty);
                    getModel().setValue("issinlowlimitfield", issinlowlimit);
                    getModel().setValue("lackraitioqtyfield", lackraitioqty);
                }
                // Quota control is compared as the text "true". Quota-controlled materials get
                // over-issue control "B", and all others get "A", including those with no value.
                String isquotacontrol = (mtfmaterial.get("isquotacontrol") == null) ? "" : mtfmaterial.getString("isquotacontrol");
                if (StringUtils.equals(isquotacontrol, "true")) {
                    getModel().setValue("overissuecontrl", "B", changeIndex);
                    if (changeIndex == currentSelectIndex) {
                        getModel().setValue("overissuecontrlfield", "B");
                    }
                } else {
                    getModel().setValue("overissuecontrl", "A", changeIndex);
                    if (changeIndex == currentSelectIndex)
                        getModel().setValue("overissuecontrlfield", "A");
                }

            }
        }
    }

    /**
     * Sets the given row field to the base unit of the material's master record, reloaded through
     * MaterialQueryHelper. A null material clears that field, the header unit mirror, the row
     * batch number and lot, and the header batch number when the row is selected. With isEntry
     * false it clears only the header field named destObject.
     */
    private void change4material(Object newObj, String destObject, boolean isEntry, int changeIndex,
                                 int currentSelectIndex) {
        if (newObj == null) {
            if (isEntry) {
                getModel().setValue(destObject, null, changeIndex);
                // The header unit mirror is cleared whether or not the changed row is the selected
                // one.
                getModel().setValue("materialunitidfield", null);
                // 工单物料联动批号字段
                getModel().setValue("batchno", null, changeIndex);
                getModel().setValue("lot", null, changeIndex);
                if (changeIndex == currentSelectIndex) {
                    getModel().setValue("batchnofield", null);
                }
            } else {
                getModel().setValue(destObject, null);
            }
        } else {
            // The master reference is read from the material and then replaced by the cached full
            // record, which is where baseunit is read.
            DynamicObject mateMft = (DynamicObject) newObj;
            DynamicObject material = mateMft.getDynamicObject("masterid");
            material =  MaterialQueryHelper.getDataCacheByID(material.getPkValue());
            DynamicObject baseunit = material.getDynamicObject("baseunit");
            if (baseunit != null && isEntry) {
                // The unit is cleared first and then set, so the final write always differs from
                // the value just before it. Without a base unit, or with isEntry false, nothing is
                // written.
                getModel().setValue(destObject, null, changeIndex);
                getModel().setValue(destObject, baseunit, changeIndex);
                if (changeIndex == currentSelectIndex) {
                    getModel().setValue("materialunitidfield", null);
                    getModel().setValue("materialunitidfield", baseunit.get("id"));
                }
            }
        }
    }

    /**
     * Applies the defaults of the manufacturing material to a row: the master material, wastage
     * formula, supply org, inventory info, bulk and allotment flags, outgoing org, warehouse and
     * location, issue mode, backflush, warehouse and location, and the rework flag. Batch and lot
     * are cleared, and the header mirrors are written when the row is selected. A null material
     * changes nothing.
     */
    private void setDefault(int changeIndex, int currentSelectIndex, Object newObj) {
        if (newObj != null) {
            DynamicObject material = (DynamicObject) newObj;
            DynamicObject materialinfo = MaterialMftQueryHelper.getDataCacheByID(material.getPkValue());
            // 引入时，设置物料
            DynamicObject masterid = materialinfo.getDynamicObject("masterid");
            // The master material is written before the org check, so it is set even when the bill
            // has no org.
            this.getModel().setValue("materielmasterid", masterid, changeIndex);
            QFilter filter = new QFilter("masterid", "=", masterid.getPkValue());

            filter.and(new QFilter("status", "=", "C"));
            filter.and(new QFilter("enable", "=", "1"));
            // Without a bill org, the method returns after setting only the master material.
            DynamicObject mtfOrg = (DynamicObject) this.getModel().getValue("org");
            if(mtfOrg == null) {
            	return; 
            }
            // The plan record is looked up by master material id and bill org id.
            DynamicObject loadSingle = MaterialPlanQueryHelper.getDataCacheByMaterialID(masterid.getLong("id"), mtfOrg.getLong("id"),null);
            // A plan record's formula always wins. Without one, "B" stays when the transaction
            // type considers loss, and otherwise the formula is blank. Example: no plan record and
            // no transaction type gives a blank formula.
            String wastagerateformula = "B";
            DynamicObject tran = (DynamicObject) getModel().getValue("transactiontypeid");
            boolean isconsiderloss=false;
            if (tran != null){
                 isconsiderloss = tran.getBoolean("isconsiderloss");
            }

            // A blank is set only when there is no plan record and loss is not considered.
            if(loadSingle!=null){
                wastagerateformula=loadSingle.getString("wastagerateformula");
            }
            else if(!isconsiderloss){
                wastagerateformula="";
            }
            this.getModel().setValue("wastagerateformula", wastagerateformula, changeIndex);
            this.getModel().setValue("supplyorgid", materialinfo.get("supplyorgunitid"), changeIndex);
            setMaterialInvInfo(changeIndex);
            // This sets the flag that calculateQty checks, so calculateQty returns early while it
            // reads "true".
            this.getPageCache().put("isIgnoreChangeMftstock", "true");
            this.getModel().setValue("isbulkmaterial", materialinfo.get("isbulkmaterial"), changeIndex);
            this.getModel().setValue("isstockallot", materialinfo.get("isstockallot"), changeIndex);
            this.getModel().setValue("outorgunitid", materialinfo.get("outstorageunit"), changeIndex);
            this.getModel().setValue("outwarehouseid", materialinfo.get("outwarehouse"), changeIndex);
            this.getModel().setValue("outlocation", materialinfo.get("outwarelocation"), changeIndex);
            // The raw issue mode of the material is converted by the shared utility before it is
            // stored on the row and in the header.
            String modestring = MPDMMftGenStocksUtils.getIssuemode(materialinfo.get("issuemode"));
            this.getModel().setValue("issuemode", modestring, changeIndex);
            this.getModel().setValue("batchno", null, changeIndex);
            this.getModel().setValue("lot", null, changeIndex);
            this.getModel().setValue("isbackflush", materialinfo.get("isbackflush"), changeIndex);
            this.getModel().setValue("warehouseid", materialinfo.get("warehouse"), changeIndex);
            this.getModel().setValue("location", materialinfo.get("location"), changeIndex);

            String entityName = getModel().getDataEntityType().getName();
            if (StringUtils.equals(entityName, "pom_mftstock") || StringUtils.equals(entityName, "pom_xmftstock")) {
                MPDMMftGenStocksUtils.setStockEntryWarehouse(mtfOrg, entityName, getModel(), changeIndex);
            }

            // The product is the header productid, or the row's productno for stock-change entity
            // names.
            DynamicObject product = (DynamicObject) getModel().getValue("productid");
            if(EntityNameUtils.getAllStockChangeName().contains(getModel().getDataEntityType().getName())){
                product = (DynamicObject) getModel().getValue("productno",changeIndex);
            }
            //根据领料物料和产品设置是否工单返工
            getModel().setValue("rework","false",changeIndex);
            // The comparison uses the material object passed in and the product's primary key.
            if (material!= null && product != null
                    && material.getPkValue().equals(product.getPkValue())) {
                getModel().setValue("rework", "true", changeIndex);
            }
            // Backflush linkage runs after the row backflush value is set, with the show flag
            // true.
            MPDMMftGenStocksUtils.setbackflush(materialinfo.get("isbackflush"), changeIndex, getModel(),
                this.getView(), true);
            setSupplyorgfield("",changeIndex);

            // The header warehouse and location mirrors are read back from the row, so they match
            // what was just written there.
            if (changeIndex == currentSelectIndex) {
                this.getModel().setValue("supplyorgfield", materialinfo.get("supplyorgunitid"));
                this.getModel().setValue("isbulkmaterialfield", materialinfo.get("isbulkmaterial"));
                this.getModel().setValue("isstockallotfield", materialinfo.get("isstockallot"));
                this.getModel().setValue("warehousefield", this.getModel().getValue("warehouseid", changeIndex));
                this.getModel().setValue("locationfield", this.getModel().getValue("location", changeIndex));
                this.getModel().setValue("outorgunitfield", materialinfo.get("outstorageunit"));
                this.getModel().setValue("outwarehousefield", materialinfo.get("outwarehouse"));
                this.getModel().setValue("outlocationfield", materialinfo.get("outwarelocation"));
                this.getModel().setValue("issuemodefield", modestring);
                this.getModel().setValue("backflushfield", materialinfo.get("isbackflush"));
            }
        }
    }

    /**
     * Jump-level rows skip both the outgoing-info clearing and the negative-issue lock. Other rows
     * get both, in that order.
     */
    private void setAuxpropLock(Object materialMft, int changeIndex, int currentSelectIndex) {
        if (isJumpLevel(changeIndex))
            return;
        // 出料信息联动
        isstockallotChange(changeIndex, currentSelectIndex);
        lockLimitQty(changeIndex, currentSelectIndex);
    }

    /**
     * The parameter named currentSelectIndex is the row to update, while currentIndex is the
     * actual grid selection. Header writes and must-input changes happen only when some grid row
     * is selected, even if it is not the updated row.
     */
    private void setSupplyorgfield(String source,int currentSelectIndex) {
        // The real grid selection is read again here, apart from the row passed in.
        int currentIndex = getSelectEntryRowIndex();
        String supplymode = (String) this.getModel().getValue("supplymode", currentSelectIndex);
        FieldEdit supplierField = this.getView().getControl("supplierfield");
        DynamicObject supplyorg = (DynamicObject) this.getModel().getValue("supplyorgid", currentSelectIndex);
        // Only supply mode "bos_org" requires a supplier and derives one from the supply org.
        if ("bos_org".equals(supplymode)) {
            if (currentIndex != -1) {
                supplierField.setMustInput(true);
            }
            // The "mustinput" source only toggles the must-input state and keeps the current
            // supplier.
            if (!"mustinput".equals(source)) {
                if (supplyorg != null) {
                    ArrayList<Object> array = new ArrayList<>();
                    Long orgId = (Long) supplyorg.getPkValue();
                    List<Object> ownerArray = MPDMMftGenStocksUtils.getOwners(orgId);
                    array.addAll(ownerArray);
                    // The candidates are the owners that getOwners returns for the supply org,
                    // plus the org itself when fisaccounting is true. Example: no owners and
                    // fisaccounting true makes the supply org its own supplier.
                    if ((Boolean) supplyorg.get("fisaccounting")) {
                        array.add(supplyorg.getPkValue());
                    }
                    // The first candidate becomes the supplier. An empty candidate list clears it.
                    if (!array.isEmpty()) {
                        if (currentIndex != -1) {
                            this.getModel().setValue("supplierfield", array.get(0));
                        }
                        this.getModel().setValue("supplierid", array.get(0), currentSelectIndex);
                    } else {
                        if (currentIndex != -1) {
                            this.getModel().setValue("supplierfield", null);
                        }
                        this.getModel().setValue("supplierid", null, currentSelectIndex);
                    }
                }
            }
        } else {
            // Any other supply mode turns must-input off and leaves the supplier value alone.
            if (currentIndex != -1) {
                supplierField.setMustInput(false);
            }
        }
    }

    /**
     * Sets the row's material inventory info from its supply org and material master. A row
     * without material is left unchanged, while a null supply org is passed to the helper as it
     * is.
     */
    private void setMaterialInvInfo(int changeIndex) {
        DynamicObject mtfOrg = (DynamicObject) this.getModel().getValue("supplyorgid", changeIndex);
        DynamicObject materialMft = (DynamicObject) this.getModel().getValue("materialid", changeIndex);
        if (materialMft != null) {
            this.getModel().setValue("materielinv",
                MaterialInvInfoHelper.getMaterialInvInfo(mtfOrg,materialMft.getDynamicObject("masterid")), changeIndex);

        }
    }

    /**
     * Clears the row's outgoing org, warehouse and location only when both BOM expansion and stock
     * allotment are false.
     */
    private void isstockallotChange(int changeIndex, int currentSelectIndex) {
        Boolean isstockallot = (Boolean) this.getModel().getValue("isstockallot", changeIndex);
        Boolean isbomextend = (Boolean) this.getModel().getValue("isbomextend", changeIndex);
        // A null value in either flag returns with nothing cleared.
        if (ObjectUtils.isEmpty(isstockallot) || ObjectUtils.isEmpty(isbomextend)) {
            return;
        }
        // If either flag is true, the outgoing values are kept.
        if (!isbomextend && !isstockallot) {
            // 既不展开BOM也不备料调拨时，清空出料组织、仓库和仓位
            this.getModel().setValue("outorgunitid", null, changeIndex);
            this.getModel().setValue("outwarehouseid", null, changeIndex);
            this.getModel().setValue("outlocation", null, changeIndex);
            if (changeIndex == currentSelectIndex) {
                this.getModel().setValue("outorgunitfield", null);
                this.getModel().setValue("outwarehousefield", null);
                this.getModel().setValue("outlocationfield", null);
            }
        }
    }
    
    /**
     * 清空超领控制相关数量并重算分录数量
     * @param changeIndex 修改行索引
     * @param currentSelectIndex 属性联动行索引
     */
    private void clearLimitQty(int changeIndex, int currentSelectIndex, String key) {
        // Demand is used as both the upper and the lower bound, so no allowance is left either
        // way. Example: demand 100 gives extraratioqty 100 and lackraitioqty 100.
        Object demandqty = getModel().getValue("demandqty", changeIndex);
        getModel().setValue("issinhighlimit", BigDecimal.ZERO, changeIndex);
        getModel().setValue("extraratioqty", demandqty, changeIndex);
        getModel().setValue("issinlowlimit", BigDecimal.ZERO, changeIndex);
        getModel().setValue("lackraitioqty", demandqty, changeIndex);
        getModel().setValue("overissuecontrl", "A", changeIndex);
        // isShow becomes true only for the selected row, and it tells the can-send recalculation
        // whether to update the header.
        boolean isShow  = false;
        if(changeIndex == currentSelectIndex){
            isShow = true;
            getModel().setValue("issinhighlimitfield", BigDecimal.ZERO);
            getModel().setValue("extraratioqtyfield", demandqty);
            getModel().setValue("issinlowlimitfield", BigDecimal.ZERO);
            getModel().setValue("lackraitioqtyfield", demandqty);
        }
        // The header over-issue control is set to "A" even when the changed row is not the
        // selected one.
        getModel().setValue("overissuecontrlfield", "A");
        lockLimitQty(changeIndex,currentSelectIndex);

        // Only the "iscannegative" caller adjusts the actual issue: a true flag sets it to demand,
        // and a false flag sets it to zero.
        if (key.equals("iscannegative")) {
            if (((Boolean) getModel().getValue("iscannegative", changeIndex))) {
                getModel().setValue("actissueqty", getModel().getValue("demandqty", changeIndex), changeIndex);
                if (changeIndex == currentSelectIndex)
                    getModel().setValue("actissueqtyfield", getModel().getValue("demandqty", changeIndex));
            } else {
                getModel().setValue("actissueqty", BigDecimal.ZERO, changeIndex);
                if (changeIndex == currentSelectIndex)
                    getModel().setValue("actissueqtyfield", BigDecimal.ZERO);
            }
        }
        // 更新可发数量
        MPDMMftGenStocksUtils.aculCanSendQty(changeIndex,getModel(),isShow);

        // 更新待出库数量
        DynamicObject stockEntry = getModel().getEntryRowEntity("stockentry", changeIndex);

        // Stock-change entity names take the order entry from the row's entryorderentryid. All
        // others take the header orderentryid.
        DynamicObject orderEntry;
        if(EntityNameUtils.getAllStockChangeName().contains(getModel().getDataEntityType().getName())){
            orderEntry = (DynamicObject) getModel().getValue("entryorderentryid",changeIndex);
        }else {
            orderEntry = (DynamicObject) getModel().getValue("orderentryid");
        }

        // Without an order entry, the unissued, use and WIP quantities are not recomputed.
        if(orderEntry==null){
            return;
        }
        DynamicObject transactiontype = (DynamicObject)getModel().getValue("transactiontypeid");
        // The unissued quantity is computed from the row object as it stands after the writes
        // above.
        getModel().setValue("unissueqty", MPDMMftGenStocksUtils.aculUnSendQty(stockEntry), changeIndex);
        String ordername="om_mftorder";
        // Use and WIP quantities are set on the row object for the utility and then pushed through
        // setValue, so the model sees the same value.
        stockEntry.set("useqty", MPDMMftGenStocksUtils.aculUseQty(stockEntry, orderEntry.getPkValue(), transactiontype,ordername));
        this.getModel().setValue("useqty", stockEntry.get("useqty"), changeIndex);
        if (changeIndex == currentSelectIndex)
            this.getModel().setValue("useqtyfield", stockEntry.get("useqty"));
        stockEntry.set("wipqty", MPDMMftGenStocksUtils.aculWIPQty(stockEntry));
        this.getModel().setValue("wipqty", stockEntry.get("wipqty"), changeIndex);
        if (changeIndex == currentSelectIndex)
            this.getModel().setValue("wipqtyfield", stockEntry.get("wipqty"));

    }

    /**
     * A row allowed to go negative is forced to issue mode "C" and backflush "A", with the header
     * mirrors also set when the row is selected. A false flag changes nothing.
     */
    private void lockLimitQty(int changeIndex, int currentSelectIndex) {
        if (((Boolean) getModel().getValue("iscannegative", changeIndex))) {
            getModel().setValue("issuemode", "C", changeIndex);
            getModel().setValue("isbackflush", "A", changeIndex);
            if (changeIndex == currentSelectIndex) {
                getModel().setValue("issuemodefield", "C");
                getModel().setValue("backflushfield", "A");
            }
        }
    }
}
