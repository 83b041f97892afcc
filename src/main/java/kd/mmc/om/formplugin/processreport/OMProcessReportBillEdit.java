/*
 * Runs the process-report bill edit form: a grid of summary rows (sumentry) drives a set of
 * form-level card fields, and edits on those fields are written back to the selected row. When a
 * sumentry row is clicked, loaded or stepped to, showEntryDetial copies the row's fields into the
 * card through FIELD_MAPS. propertyChanged then copies card edits back to that row, and on other
 * changes reruns each activity row's formula into repactualqty. The shared isIgnoreChangeListener
 * flag keeps the plugin's own writes from re-entering propertyChanged. Lookup (F7) lists are
 * narrowed by related org, warehouse and location values, and warehouse and material flags decide
 * which position and batch cells are editable; save is blocked where a required batch number is
 * missing.
 */
package kd.mmc.om.formplugin.processreport;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.manuftech.utils.SFCCustFormulaFuntions;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.mmc.om.common.helper.WarehouseHelper;

import org.apache.commons.collections4.CollectionUtils;

public class OMProcessReportBillEdit extends AbstractFormPlugin
    implements RowClickEventListener, BeforeF7SelectListener {

  /**
   * Set to TRUE around the plugin's own model writes and back to FALSE afterwards; while TRUE,
   * propertyChanged returns at once, so those writes are neither copied back to a row nor trigger
   * formula runs.
   */
  protected Boolean isIgnoreChangeListener = Boolean.FALSE;

  private static final Log logger = LogFactory.getLog(OMProcessReportBillEdit.class);

  /**
   * Maps each card field key to the sumentry row field it shows. Several keys share one row field
   * (entrymanufacturenun, entrymanufacturenun1 and entrymanufacturenun2 all map to
   * manufacturenun), so loading a row fills all of them from the same value.
   */
  protected static final Map<String, String> FIELD_MAPS = new HashMap<>();

  static {
    // 基础数据信息
    FIELD_MAPS.put("entrymanufacturenun", "manufacturenun");
    FIELD_MAPS.put("entrymanufacturerow", "manufacturerow");
    FIELD_MAPS.put("entrymanufacturenun1", "manufacturenun");
    FIELD_MAPS.put("entrymanufacturerow1", "manufacturerow");
    FIELD_MAPS.put("entryauxproperty", "auxproperty");
    FIELD_MAPS.put("entryreporttype", "reporttype");
    FIELD_MAPS.put("entryremark", "remarks");
    FIELD_MAPS.put("entrybatchno", "batchno");
    FIELD_MAPS.put("entryresource", "resource");
    // 单据信息
    FIELD_MAPS.put("entrymfttechnics", "mfttechnics");
    FIELD_MAPS.put("entryprocessseq", "processseq");
    FIELD_MAPS.put("entryoprno", "oprno");
    FIELD_MAPS.put("entryopra", "opra");
    FIELD_MAPS.put("entryconfirmoprstatus", "confirmoprstatus");
    FIELD_MAPS.put("entryseqreportctrl", "seqreportctrl");
    // 合计信息
    FIELD_MAPS.put("productid", "material");
    FIELD_MAPS.put("entrytotalcompletqty", "totalcompletqty");
    FIELD_MAPS.put("entrytotalqualifyqty", "totalqualifyqty");
    FIELD_MAPS.put("entrytotalworkwasteqty", "totalworkwasteqty");
    FIELD_MAPS.put("entrytotalscrapqty", "totalscrapqty");
    // 主产品汇总报工信息
    FIELD_MAPS.put("entrymanufacturenun2", "manufacturenun");
    FIELD_MAPS.put("entrymanufacturerow2", "manufacturerow");
    // 关联工单工序卡片
    FIELD_MAPS.put("entrymfttechnics2", "mfttechnics");
    FIELD_MAPS.put("entryprocessseq2", "processseq");
    FIELD_MAPS.put("entryoprno2", "oprno");
    FIELD_MAPS.put("entryopra2", "opra");
  }

  /**
   * Returns null for a key that has no mapping; propertyChanged treats that as "no row field to
   * update".
   */
  public static String getFieldName(String key) {
    return FIELD_MAPS.get(key);
  }

  public OMProcessReportBillEdit() {
    super();
  }

  @Override
  public void initialize() {
    super.initialize();
  }

  /**
   * Hooks row clicks on the sumentry grid and F7 opening of the eight lookup fields handled in
   * beforeF7Select. Each control is null-checked, so a layout lacking one of them still registers
   * the rest.
   */
  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    EntryGrid entryGrid = this.getView().getControl("sumentry");
    if (entryGrid != null) {
      entryGrid.addRowClickListener(this);
    }
    BasedataEdit inwarconsigner3 = this.getView().getControl("inwarconsigner3");
    if (inwarconsigner3 != null) {
      inwarconsigner3.addBeforeF7SelectListener(this);
    }
    BasedataEdit inwarconsigner2 = this.getView().getControl("inwarconsigner2");
    if (inwarconsigner2 != null) {
      inwarconsigner2.addBeforeF7SelectListener(this);
    }

    BasedataEdit inwarehouseorg3 = this.getView().getControl("inwarehouseorg3");
    if (inwarehouseorg3 != null) {
      inwarehouseorg3.addBeforeF7SelectListener(this);
    }
    BasedataEdit inwarehouseorg2 = this.getView().getControl("inwarehouseorg2");
    if (inwarehouseorg2 != null) {
      inwarehouseorg2.addBeforeF7SelectListener(this);
    }
    BasedataEdit position3 = this.getView().getControl("position3");
    if (position3 != null) {
      position3.addBeforeF7SelectListener(this);
    }
    BasedataEdit position2 = this.getView().getControl("position2");
    if (position2 != null) {
      position2.addBeforeF7SelectListener(this);
    }
    BasedataEdit warehouse2 = this.getView().getControl("warehouse2");
    if (warehouse2 != null) {
      warehouse2.addBeforeF7SelectListener(this);
    }
    BasedataEdit warehouse3 = this.getView().getControl("warehouse3");
    if (warehouse3 != null) {
      warehouse3.addBeforeF7SelectListener(this);
    }
  }

  /**
   * Works in three steps, in this order: fix position editability for warehouse and org changes,
   * copy a changed card field to the selected sumentry row, then rerun the activity formulas.
   */
  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    if (isIgnoreChangeListener) {
      return;
    }
    String key = e.getProperty().getName();
    // Only the first entry of the change set is read, so its row index and values stand for the
    // whole change.
    Object oldObj = e.getChangeSet()[0].getOldValue();
    Object newObj = e.getChangeSet()[0].getNewValue();

    // Read before the switch; it is -1 when no sumentry row is selected, and the copy-back below
    // is then skipped.
    int currentIndex = this.getSelectEntryRowIndex();

    switch (key) {
      case "warehouse2":
        // A warehouse with locations enabled unlocks position2 on the changed row. Otherwise
        // position2 is locked and cleared, so a location from the previous warehouse cannot stay.
        // With a negative row index, position2 on row 0 is only locked, not cleared.
        if (newObj != null && ((DynamicObject) newObj).getBoolean("isopenlocation")) {
          this.getView().setEnable(true, e.getChangeSet()[0].getRowIndex(), "position2");
        } else {
          if (e.getChangeSet()[0].getRowIndex() < 0) {
            this.getView().setEnable(false, 0, "position2");
          } else {
            this.getView().setEnable(false, e.getChangeSet()[0].getRowIndex(), "position2");
            this.getModel().setValue("position2", null, e.getChangeSet()[0].getRowIndex());
          }
        }
        break;
      // Same rule as warehouse2, applied to position3 on the same row.
      case "warehouse3":
        if (newObj != null && ((DynamicObject) newObj).getBoolean("isopenlocation")) {
          this.getView().setEnable(true, e.getChangeSet()[0].getRowIndex(), "position3");
        } else {
          if (e.getChangeSet()[0].getRowIndex() < 0) {
            this.getView().setEnable(false, 0, "position3");
          } else {
            this.getView().setEnable(false, e.getChangeSet()[0].getRowIndex(), "position3");
            this.getModel().setValue("position3", null, e.getChangeSet()[0].getRowIndex());
          }
        }
        break;
      case "inwarehouseorg3":
        // warehouse3 is cleared only when both the old and new org are set and their primary keys
        // differ as strings. Choosing an org for the first time, or clearing it, leaves warehouse3
        // unchanged.
        if (newObj != null && oldObj != null && !((DynamicObject) oldObj).getPkValue().toString()
            .equals(((DynamicObject) newObj).getPkValue().toString())) {
          this.getModel().setValue("warehouse3", null, e.getChangeSet()[0].getRowIndex());
        }
        break;
    }


    if (currentIndex > -1) {

      // 主卡字段数据变更保存到子卡
      String entryFieldName = getFieldName(key);
      if (StringUtils.isNotEmpty(entryFieldName) && currentIndex >= 0) {

        // Multilingual values arrive as a locale collection. Only the first locale's text under
        // the same key is stored, and an empty collection stores an empty string.
        if (newObj instanceof LocaleDynamicObjectCollection) {

          LocaleDynamicObjectCollection locales = ((LocaleDynamicObjectCollection) newObj);
          String str = locales.size() > 0 ? locales.get(0).getString(key) : "";
          this.getModel().setValue(entryFieldName, str, currentIndex);
        } else {
          this.getModel().setValue(entryFieldName, newObj, currentIndex);
        }
      }

    }

    // Formulas are rerun on every change except repactualqty, which the formulas themselves write,
    // and the card fields in FIELD_MAPS.
    DynamicObjectCollection repsubentrys = this.getModel().getEntryEntity("repsubentryentity");
    if (repsubentrys != null && !"repactualqty".equals(key) && !FIELD_MAPS.containsKey(key)) {
      // The flag is held while the rows are recalculated and the entry refreshed, so change events
      // raised meanwhile return at once.
      isIgnoreChangeListener = Boolean.TRUE;
      if (repsubentrys.size() > 0) {
        for (DynamicObject repentry : repsubentrys) {
          // A failing row only adds a tip naming its seq; the remaining rows are still calculated.
          if (!runFormula(repentry)) {
            String msg = String.format(ResManager.loadKDString("活动第[%s]行活动公式执行失败,请检查公式语法是否正确",
                "OMProcessReportBillEdit_8", "mmc-om-formplugin", new Object[0]),
                repentry.getLong("seq"));
            this.getView().showTipNotification(msg);
          }
        }
        // The refresh makes the repactualqty values set on the row objects visible in the grid.
        this.getView().updateView("repsubentryentity");
      }
      isIgnoreChangeListener = Boolean.FALSE;
    }
  }

  /**
   * Evaluates the activity row's standard formula and stores the result in repactualqty. Returns
   * true only after a successful evaluation. It returns false when no formula is linked, when the
   * formula text is blank, or when the engine throws.
   */
  private boolean runFormula(DynamicObject repentry) {
    // 按报工活动行的标准公式计算实际数量
    boolean success = false;
    DynamicObject actstandardformula = repentry.getDynamicObject("actstandardformula");
    if (actstandardformula != null) {
      String formulaStr = actstandardformula.getString("formula");
      // 判断公示是否有值
      if (StringUtils.isBlank(formulaStr)) {
        return false;
      }
      // 执行公式计算所需数据
      Map<String, Object> varValues = new HashMap<>();
      // 1.构建汇总行数据
      DynamicObjectCollection repentrys = new DynamicObjectCollection();
      // The formula gets a cloned bill cut down to one path: the parent sumentry row holding only
      // this activity row, under a bill whose sumentry holds only that row.
      DynamicObject sumentry =
          (DynamicObject) OrmUtils.clone((DynamicObject) repentry.getParent(), false, true);
      repentrys.add((DynamicObject) OrmUtils.clone(repentry, false, true));
      sumentry.set("repsubentryentity", repentrys);
      // 2.构建报工主单数据
      DynamicObject cloneProcessReport = (DynamicObject) OrmUtils.clone(
          (IDataEntityBase) ((DynamicObject) repentry.getParent()).getParent(), false, true);
      DynamicObjectCollection dynamicObjectCollection =
          cloneProcessReport.getDynamicObjectCollection("sumentry");
      // Clearing the other summary rows from the cloned bill means the formula sees only this
      // activity's own summary row.
      dynamicObjectCollection.clear();
      dynamicObjectCollection.add(sumentry);
      // 3.把数据放入表达式引擎
      varValues.put("om_processreport", cloneProcessReport);
      try {
        // The custom functions are registered before each evaluation, every time this method runs.
        FormulaEngine.registerFunctions(new SFCCustFormulaFuntions());
        Object result = FormulaEngine.runFormula(formulaStr, varValues);
        // 4.更新字段的值
        repentry.set("repactualqty", result);
        success = true;
      } catch (Exception exp) {
        // The error is logged with the formula text and the variables; repactualqty keeps its
        // previous value and false is returned.
        logger.error(String.format("公式计算时出现异常 - 参数1 %s  参数2 %s ", formulaStr, varValues.toString()),
            exp);
      }
    }
    return success;
  }

  /**
   * Uses the first entry of the grid's selection array, or -1 when nothing is selected.
   */
  public int getSelectEntryRowIndex() {

    int currentEntryIndex = -1;
    EntryGrid entryGrid = this.getView().getControl("sumentry");
    int[] selectRows = entryGrid.getSelectRows();
    if (selectRows != null && selectRows.length > 0) {
      currentEntryIndex = selectRows[0];
    }
    return currentEntryIndex;

  }

  @Override
  public void entryRowClick(RowClickEvent evt) {
    // Only clicks on the sumentry grid are handled: the clicked row is copied into the card
    // fields, then editability of the sub-entry rows is recomputed.
    EntryGrid entryGrid = (EntryGrid) evt.getSource();
    if (StringUtils.equals("sumentry", entryGrid.getKey())) {
      DynamicObject entryentity =
          this.getModel().getEntryRowEntity("sumentry", evt.getRow());
      showEntryDetial(entryentity);
      this.setEntryEnable();
    }
  }

  /**
   * Any control click recomputes the per-row editability of position and batch cells.
   */
  @Override
  public void click(EventObject evt) {
    super.click(evt);
    this.setEntryEnable();
  }

  /**
   * Copies every mapped field of the given sumentry row into its card field, or clears all card
   * fields when the row is null. The flag keeps these writes from being copied back onto the row
   * by propertyChanged.
   */
  protected void showEntryDetial(DynamicObject entryentity) {
    isIgnoreChangeListener = Boolean.TRUE;
    IDataModel model = this.getModel();
    if (entryentity != null) {
      for (Map.Entry<String, String> key : FIELD_MAPS.entrySet()) {
        model.setValue(key.getKey(), entryentity.get(key.getValue()));
      }
      // Report type and remark become editable only while billstatus equals "A"; any other status
      // locks them.
      if (StringUtils.equals(this.getModel().getValue("billstatus").toString(), "A")) {
        this.setControlState(true);
      } else {
        this.setControlState(false);
      }
    } else {
      for (String key : FIELD_MAPS.keySet()) {
        model.setValue(key, null);
      }
    }
    isIgnoreChangeListener = Boolean.FALSE;
  }

  /**
   * Enables or locks entryreporttype and entryremark by the flag. entrybatchno follows enablelot
   * on the inventory info found by the selected row material's master id, whatever the flag. With
   * no row selected or no material, entrybatchno is left as it was.
   */
  protected void setControlState(Boolean flag) {
    this.getView().setEnable(flag, "entryreporttype", "entryremark");
    if (this.getSelectEntryRowIndex() != -1) {
      DynamicObject material = (DynamicObject) this.getModel().getValue("material", this.getSelectEntryRowIndex());
      if (material != null) {

        material = BusinessDataServiceHelper.loadSingle("bd_materialinventoryinfo",
            "id,enablelot", new QFilter[] {
                new QFilter("masterid.id", "=", material.getDynamicObject("masterid").getPkValue())});
        if (material != null && material.getBoolean("enablelot")) {
          this.getView().setEnable(true, new String[] {"entrybatchno"});
        } else {
          this.getView().setEnable(false, new String[] {"entrybatchno"});
        }
      }
    }
  }

  /**
   * After stepping to the previous or next entry, the newly selected row is loaded into the card.
   * Audit and unaudit trigger a refresh so the form reloads the bill.
   */
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs e) {
    super.afterDoOperation(e);
    String key = e.getOperateKey();
    if (StringUtils.equalsIgnoreCase(key, "previousentry")
        || StringUtils.equalsIgnoreCase(key, "nextentry")) {
      DynamicObject entryentity =
          this.getModel().getEntryRowEntity("sumentry", this.getSelectEntryRowIndex());
      showEntryDetial(entryentity);
    } else if ("audit".equals(key) || "unaudit".equals(key)) {
      this.getView().invokeOperation("refresh");
    }
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    String key = ((AbstractOperate) args.getSource()).getOperateKey();
    switch (key) {
      case "save":
        DynamicObjectCollection sumentryEntitys = this.getModel().getEntryEntity("sumentry");
        for (DynamicObject sumentry : sumentryEntitys) {
          DynamicObjectCollection entryEntity =
              sumentry.getDynamicObjectCollection("subentryentity1");
          // A row needs a batch number when its material's master has "enablelot" set; each row
          // without one gets its own error notice and the save is cancelled.
          for (DynamicObject subentry : entryEntity) {
            // This check reads enablelot from the material's masterid object, while setEntryEnable
            // reads it from bd_materialinventoryinfo. A row without material3 is never flagged.
            if (subentry.getDynamicObject("material3") != null
                && subentry.getDynamicObject("material3").getDynamicObject("masterid").getBoolean("enablelot")
                && subentry.get("batchno3") == null) {
              String msg = String
                  .format(
                      ResManager.loadKDString("%1$s: 请填写 汇总第[%2$s]行: 批号",
                          "OMProcessReportBillEdit_9", "mmc-om-formplugin", new Object[0]),
                      this.getModel().getValue("billno").toString(), sumentry.getString("seq"));
              this.getView().showErrorNotification(msg);
              args.setCancel(true);
            }
          }
        }
        break;
      case "submit":
      default:
        break;
    }
  }

  /**
   * Narrows or cancels each lookup before its list opens, chosen by the control key, by adding
   * QFilters to the event's list parameter. Keys with no case open with the list unchanged.
   */
  @Override
  public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    Control con = (Control) beforeF7SelectEvent.getSource();
    ListShowParameter listShowParameter =
        (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
    String source = con.getKey();
    ListShowParameter parameter;
    QFilter qfilter;
    List<Long> ids;
    DynamicObject inOrg2;
    switch (source) {
      // 核算组织
      case "inwarconsigner3":
        // 需要获取选中的业务主体
        listShowParameter.setCustomParam("isIncludeAllSub", true);
        listShowParameter.setMultiSelect(false);
        this.setListShowParameter(beforeF7SelectEvent);

        Object ownertype = this.getModel().getValue("ownertype3");
        // The consigner list is limited only when the owner type is bos_org and an in-warehouse
        // org is chosen. The allowed ids come from getFromOrgs for that org, and the caption is
        // replaced.
        if (ownertype != null && "bos_org".equals(ownertype.toString())
            && this.getModel().getValue("inwarehouseorg3") != null) {
          DynamicObject inwarehouseorg3 =
              (DynamicObject) this.getModel().getValue("inwarehouseorg3");
          List<Long> idList = OrgUnitServiceHelper.getFromOrgs("05", inwarehouseorg3.getLong("id"),
              "10");
          ListShowParameter formShowParameter =
              (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
          formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", idList));

          listShowParameter
              .setCaption(ResManager.loadKDString("核算组织", "OMProcessReportBillEdit_5",
                  "mmc-om-formplugin", new Object[0]));
        }
        break;
      // Same narrowing as inwarconsigner3, but it reads ownertype2 and inwarehouseorg2 and leaves
      // the caption as it is.
      case "inwarconsigner2":
        // 需要获取选中的业务主体
        listShowParameter.setCustomParam("isIncludeAllSub", true);
        listShowParameter.setMultiSelect(false);

        Object ownertype2 = this.getModel().getValue("ownertype2");
        if (ownertype2 != null && "bos_org".equals(ownertype2.toString())
            && this.getModel().getValue("inwarehouseorg2") != null) {
          DynamicObject inwarehouseorg2 =
              (DynamicObject) this.getModel().getValue("inwarehouseorg2");
          List<Long> idList = OrgUnitServiceHelper.getFromOrgs("05", inwarehouseorg2.getLong("id"),
              "10");
          ListShowParameter formShowParameter =
              (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
          formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", idList));
        }
        break;
      // 生产投入入库组织
      case "inwarehouseorg3":
        // Limits the list to the ids getInwareOrgFilter derives from the bill's org; with no org
        // set, the list is not narrowed.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org != null) {
          listShowParameter.getListFilterParameter().getQFilters()
              .add(new QFilter("id", "in", this.getInwareOrgFilter((Long) org.getPkValue())));
        }
        // 生产投入入库组织
      case "inwarehouseorg2":
        org = (DynamicObject) this.getModel().getValue("org");
        if (org != null) {
          listShowParameter.getListFilterParameter().getQFilters()
              .add(new QFilter("id", "in", this.getInwareOrgFilter((Long) org.getPkValue())));
        }
        break;
      // 生产投入入库仓库
      case "warehouse2":
        // A warehouse can only be chosen after the in-warehouse org; without one, the lookup is
        // cancelled with a tip.
        inOrg2 = (DynamicObject) this.getModel().getValue("inwarehouseorg2");
        if (inOrg2 == null) {
          this.getView().showTipNotification(ResManager.loadKDString("请先录入入库组织",
              "OMProcessReportBillEdit_6", "mmc-om-formplugin", new Object[0]));
          beforeF7SelectEvent.setCancel(true);
          break;
        } else {
          // Null ids returned by WarehouseHelper are dropped. If none remain, a filter of id equal
          // to 0 is added instead of an empty in-list.
          Long[] warehouseIds =
              WarehouseHelper.getAllWarehouseIDs(Long.parseLong(inOrg2.getPkValue().toString()));

          ids = new ArrayList<>();
          for (Long id : warehouseIds) {
            if (id != null) {
              ids.add(id);
            }
          }
          if (CollectionUtils.isNotEmpty(ids)) {
            parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            qfilter = new QFilter("id", "in", ids);
            parameter.getListFilterParameter().getQFilters().add(qfilter);
          } else {
            parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            qfilter = new QFilter("id", "=", Long.valueOf("0"));
            parameter.getListFilterParameter().getQFilters().add(qfilter);
          }
        }
        this.setListShowParameter(beforeF7SelectEvent);
        break;
      // 生产投入入库仓库
      case "warehouse3":
        // Same rules as warehouse2, but it reads inwarehouseorg3.
        DynamicObject inOrg3 = (DynamicObject) this.getModel().getValue("inwarehouseorg3");
        if (inOrg3 == null) {
          this.getView().showTipNotification(ResManager.loadKDString("请先录入入库组织",
              "OMProcessReportBillEdit_6", "mmc-om-formplugin", new Object[0]));
          beforeF7SelectEvent.setCancel(true);
          break;
        } else {
          Long[] warehouseId =
              WarehouseHelper.getAllWarehouseIDs(Long.parseLong(inOrg3.getPkValue().toString()));
          List<Long> idList = new ArrayList<>();
          for (Long id : warehouseId) {
            if (id != null) {
              idList.add(id);
            }
          }
          if (CollectionUtils.isNotEmpty(idList)) {
            parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            qfilter = new QFilter("id", "in", idList);
            parameter.getListFilterParameter().getQFilters().add(qfilter);
          } else {
            parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            qfilter = new QFilter("id", "=", Long.valueOf("0"));
            parameter.getListFilterParameter().getQFilters().add(qfilter);
          }
        }
        this.setListShowParameter(beforeF7SelectEvent);
        break;
      // 用参数查询仓位
      case "position2":
        // Locations are offered only from the warehouse already chosen on the form; positionFilter
        // decides the filter or cancels.
        listShowParameter.setCustomParam("isIncludeAllSub", true);
        listShowParameter.setMultiSelect(false);
        DynamicObject warehouse2 = (DynamicObject) this.getModel().getValue("warehouse2");
        this.positionFilter(listShowParameter, warehouse2, beforeF7SelectEvent);
        break;
      case "position3":
        listShowParameter.setCustomParam("isIncludeAllSub", true);
        listShowParameter.setMultiSelect(false);
        DynamicObject warehouse3 = (DynamicObject) this.getModel().getValue("warehouse3");
        this.positionFilter(listShowParameter, warehouse3, beforeF7SelectEvent);
        break;

    }
  }

  /**
   * For a warehouse with locations enabled, adds an id-in filter over the locations listed in its
   * entryentity rows; if that list is empty, the lookup opens unfiltered. A null warehouse, or one
   * without locations enabled, cancels the lookup with a tip.
   */
  private void positionFilter(ListShowParameter listShowParameter, DynamicObject warehouse,
      BeforeF7SelectEvent event) {
    if (warehouse != null && warehouse.getBoolean("isopenlocation")) {
      DynamicObjectCollection entryentity = warehouse.getDynamicObjectCollection("entryentity");

      // 仓库开启仓位启用时，仓位不为空，选出仓库下所有仓位
      List<Object> locationIds = entryentity.stream().map(entry -> {
        return entry.getDynamicObject("location").getPkValue();
      }).collect(Collectors.toList());
      // 如果仓位不为空，则卡片限制仓位字段只能输入那些
      if (!locationIds.isEmpty()) {
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", locationIds));
      }
    } else {
      this.getView().showTipNotification(ResManager.loadKDString("仓库为空或此仓库没有启用仓位",
          "OMProcessReportBillEdit_7", "mmc-om-formplugin", new Object[0]));
      event.setCancel(true);
    }
  }

  /**
   * Sets single selection and isIncludeAllSub on the event's list parameter, as the consigner and
   * warehouse cases need.
   */
  private void setListShowParameter(BeforeF7SelectEvent beforeF7SelectEvent) {
    ListShowParameter listShowParameter =
        (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
    listShowParameter.setCustomParam("isIncludeAllSub", true);
    listShowParameter.setMultiSelect(false);
  }

  /**
   * Recomputes per-row editability. In subentryentity1, position3 follows warehouse3's
   * isopenlocation and batchno3 follows enablelot. In otherproductentity, position2 follows
   * warehouse2's isopenlocation. A row without a warehouse has its position cell locked.
   */
  private void setEntryEnable() {
    IFormView view = this.getView();
    IDataModel model = this.getModel();

    DynamicObjectCollection subentryentity1 = model.getEntryEntity("subentryentity1");
    if (subentryentity1 == null) {
      return;
    }
    for (int i = 0; i < subentryentity1.size(); i++) {
      Boolean warehouse3 =
          subentryentity1.get(i).getDynamicObject("warehouse3") == null ? null
              : subentryentity1.get(i).getDynamicObject("warehouse3")
                  .getBoolean("isopenlocation");
      if (warehouse3 != null) {
        if (warehouse3) {
          view.setEnable(true, i, "position3");
        } else {
          view.setEnable(false, i, "position3");
        }
      } else {
        view.setEnable(false, i, "position3");
      }

      // A row without material3 keeps batchno3 as it was, since no lookup is done.
      Object masterid = subentryentity1.get(i).getDynamicObject("material3") == null ? null
          : subentryentity1.get(i).getDynamicObject("material3")
              .getDynamicObject("masterid").getPkValue();
      if (masterid != null) {
        // The inventory info is looked up by the material's master id, as in setControlState.
        DynamicObject bd_materialinventoryinfo = BusinessDataServiceHelper.loadSingle(
            "bd_materialinventoryinfo", "id,enablelot", new QFilter[] {new QFilter("masterid.id", "=", masterid)});
        if (bd_materialinventoryinfo != null
            && bd_materialinventoryinfo.getBoolean("enablelot")) {
          view.setEnable(true, i, "batchno3");
        } else {
          view.setEnable(false, i, "batchno3");
        }
      }
    }

    // Only position2 is handled for these rows; they have no batch rule here.
    DynamicObjectCollection otherproductentity = model.getEntryEntity("otherproductentity");

    for (int i = 0; i < otherproductentity.size(); i++) {
      Boolean warehouse2 =
          otherproductentity.get(i).getDynamicObject("warehouse2") == null ? null
              : otherproductentity.get(i).getDynamicObject("warehouse2")
                  .getBoolean("isopenlocation");

      if (warehouse2 != null) {
        if (warehouse2) {
          view.setEnable(true, i, "position2");
        } else {
          view.setEnable(false, i, "position2");
        }
      } else {
        view.setEnable(false, i, "position2");
      }
    }

  }

  /**
   * On load, the first sumentry row is selected and shown in the card. docbilltype is locked as
   * soon as the bill has any summary row, so it can only be changed on a bill without one.
   */
  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    EntryGrid entryGrid = this.getView().getControl("sumentry");
    int rowcount = this.getModel().getEntryRowCount("sumentry");
    if (entryGrid != null && rowcount > 0) {
      entryGrid.selectRows(0, true);
      DynamicObject entryentity = this.getModel().getEntryRowEntity("sumentry", 0);
      showEntryDetial(entryentity);
    }
    if (rowcount > 0) {
      this.getView().setEnable(false, new String[] {"docbilltype"});
    } else {
      this.getView().setEnable(true, new String[] {"docbilltype"});
    }
    this.setEntryEnable();
  }

  /**
   * A row added to any entry triggers a recompute of editability for all rows of both sub entries.
   */
  public void afterAddRow(AfterAddRowEventArgs e) {
    this.setEntryEnable();
  }

  @Override
  public void beforeClosed(BeforeClosedEvent e) {
    // Turns off the unsaved-change check, so the form closes without prompting even after edits.
    super.beforeClosed(e);
    e.setCheckDataChange(false);
  }

  /**
   * Builds the org ids allowed as in-warehouse org for the given org. If getFromOrgs returns any
   * org, only the first is used as the starting org. Otherwise the company from getCompanyByOrg is
   * the starting org. The result is what getAllToOrg returns for that start, or empty.
   */
  private List<Long> getInwareOrgFilter(Long mftOrg) {
    List<Long> filterList = new ArrayList<>();
    List<Long> fromOrgs = OrgUnitServiceHelper.getFromOrgs("04", mftOrg, "10");
    if (fromOrgs.isEmpty()) {
      // 生产组织的内部核算组织
      Map<String, Object> map = OrgUnitServiceHelper.getCompanyByOrg(mftOrg, false, true);
      // A null or empty company map falls back to 0L as the starting org.
      Object fromOrg = (map == null || map.isEmpty()) ? 0L : map.get("id");
      Long longFromOrg = (Long) fromOrg;
      // 所在核算组织的下游核算组织，包括核算组织自身
      List<Long> allToOrg = OrgUnitServiceHelper.getAllToOrg("10", "05", longFromOrg, true);
      if (!allToOrg.isEmpty()) {
        filterList.addAll(allToOrg);
      }
    } else {
      Long fromOrg = fromOrgs.get(0);
      List<Long> allToOrg = OrgUnitServiceHelper.getAllToOrg("10", "05", fromOrg, true);
      if (!allToOrg.isEmpty()) {
        filterList.addAll(allToOrg);
      }
    }
    return filterList;
  }
}
