/*
 * Drives an outsourcing bill editor whose "stockentry" rows each link to an om_componentlist
 * source bill. While loading, rows get parent links remapped and missing ids, and fields are
 * locked or unlocked from each row's entrychangetype and quantities. A row's source bill is chosen
 * from a filtered list or by typing its bill number; both paths end in setStockInfo, which copies
 * the source fields into that row. The page-cache flag under ISSTOCKCHANGEX is set to "true"
 * around these code-driven writes so that propertyChanged ignores the changes they cause. Changing
 * the transaction type asks for confirmation and then clears every entry row, and draw, newentry
 * and copyentryrow are checked before they run.
 */
package kd.mmc.om.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.mmc.business.query.helper.BillTypeQueryHelper;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.mmc.om.common.stock.utils.MetaDataHelper;

public class XComponentEdit extends AbstractBillPlugIn
    implements RowClickEventListener, ClickListener, HyperLinkClickListener, BeforeF7SelectListener {
  /**
   * Header fields that showEntryDetial and afterBindData both switch back on after broad locking,
   * so they stay editable on every row state.
   */
  private String[] xstockfields = {"biztime", "reason", "remarks", "billno", "mftdeptorgid"};
  /**
   * Row-level fields locked on rows whose entrychangetype is "B", both when the row is clicked and
   * during afterBindData.
   */
  private String[] entryLockfields =
      {"materialid", "bomreversion", "qtytype", "stockno", "iscannegative", "entryconfiguredcode"};
  /**
   * Detail-panel fields left out of the header lock when a "B" row is clicked, so
   * setEntryEnableByStatus can still decide their state.
   */
  private String[] xentryfields = {"supplymodefield", "supplierfield", "supplyorgfield",
      "demanddatefield", "setuplocationfield", "isbulkmaterialfield", "issuemodefield",
      "outorgunitfield", "outwarehousefield", "warehousefield", "locationfield", "batchnofield",
      "iskeypartfield", "overissuecontrlfield", "childremarksfield", "issinhighlimitfield",
      "extraratioqtyfield", "issinlowlimitfield", "lackraitioqtyfield"};

  /**
   * Page-cache key for the re-entry guard; "true" makes propertyChanged return at once, and FALSE
   * resets it.
   */
  private static final String ISSTOCKCHANGEX = "isStockChangeX";
  private static final String FALSE = "false";
  /**
   * Page-cache key holding the old transaction type's primary key as a string, used to restore it
   * when the switch is cancelled.
   */
  private static final String OLDXSTOCKOBJ = "oldXStockObj";

  @Override
  public void registerListener(EventObject e) {
    // Row clicks and hyperlink clicks on stockentry are both handled by this plugin.
    super.registerListener(e);
    // 注册拆解单行单击事件
    EntryGrid entryGrid = this.getView().getControl("stockentry");
    entryGrid.addRowClickListener(this);
    entryGrid.addHyperClickListener(this);

    // click only reacts to "stockno", so registering transactiontypeid here has no branch in
    // click.
    addClickListeners("stockno");// 注册基础资料超链接的点击事件
    this.addClickListeners("transactiontypeid");

    // Both F7 fields route to beforeF7Select, which narrows their lists.
    BasedataEdit tranEdit = this.getView().getControl("transactiontypeid");
    tranEdit.addBeforeF7SelectListener(this);

    BasedataEdit purOrg = this.getView().getControl("purorg");
    purOrg.addBeforeF7SelectListener(this);
  }

  @Override
  public void entryRowClick(RowClickEvent evt) {
    // Only the stockentry grid refreshes the detail state; the row used is the first selected one,
    // or -1 when nothing is selected.
    EntryGrid entryGrid = (EntryGrid) evt.getSource();
    if (StringUtils.equals("stockentry", entryGrid.getKey())) {
      // 显示物料信息、拆卸信息等
      showEntryDetial(this.getSelectEntryRowIndex());
    }
  }

  /**
   * 
   * 描述:填充拆解单详细信息
   * 
   * @param i 分录行号
   */
  private void showEntryDetial(int i) {
    // Entry and header field names come from the entity metadata, so fields added to the entity
    // are covered too.
    IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
    String[] entryFields = MetaDataHelper.getAllPropertyName4Entry(dt, "stockentry");
    String[] headFields = MetaDataHelper.getAllPropertyNameNoEntry(dt);
    // Header fields minus xentryfields, so a "B" row locks the header but leaves panel fields for
    // setEntryEnableByStatus.
    String[] lockHeadFields = getDifferentFromString(headFields, xentryfields);
    // "B" rows keep their header detail fields open; "C" rows lock the whole row and the whole
    // header; other change types only pass through the xstockfields step below.
    if ("B".equals(this.getModel().getValue("entrychangetype", i))) {

      getView().setEnable(Boolean.FALSE, i, entryLockfields);
      getView().setEnable(Boolean.FALSE, lockHeadFields);
      // Runs after the broad lock so that the quantity check decides the four issue fields and the
      // bulk-material flag.
      setEntryEnableByStatus(i);
      // Re-applies the loss-field state on every row, because the header lock above may have
      // touched those fields.
      this.setEntryEnable();
    } else if ("C".equals(getModel().getValue("entrychangetype", i))) {
      getView().setEnable(Boolean.FALSE, i, entryFields);

      getView().setEnable(Boolean.FALSE, headFields);
    }
    // Runs on every path, so biztime, reason, remarks, billno and mftdeptorgid remain editable.
    this.getView().setEnable(Boolean.TRUE, this.xstockfields);
  }

  /**
   * Returns the first selected index, or -1 when the grid reports no selection; callers such as
   * isJumpLevel treat -1 as "no row".
   */
  public int getSelectEntryRowIndex() {
    int currentEntryIndex = -1;
    EntryGrid entryGrid = this.getView().getControl("stockentry");
    int selectRows[] = entryGrid.getSelectRows();
    if (selectRows != null && selectRows.length > 0) {
      currentEntryIndex = selectRows[0];
    }
    return currentEntryIndex;
  }

  @Override
  public void beforeBindData(EventObject e) {
    // Parent links are remapped before any row ids are assigned below.
    updatePID();
    // 为尚无主键的分录行分配主键
    ORM orm = ORM.create();
    DynamicObject dataEntity = this.getModel().getDataEntity();
    DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("stockentry");
    // One id is generated per row, indexed like the rows, but only rows with id 0 use theirs; with
    // three rows where only row 1 has id 0, row 1 gets genLongIds[1] and the other two ids go
    // unused.
    long[] genLongIds = orm.genLongIds("om_componentlist.stockentry", dynamicObjectCollection.size());
    for (int i = 0; i < dynamicObjectCollection.size(); i++) {
      DynamicObject dynamicObject = dynamicObjectCollection.get(i);
      Long rowid = dynamicObject.getLong("id");
      if (rowid == 0) {
        dynamicObject.set("id", genLongIds[i]);
      }
    }
    // The parent handler runs only when no bill type is set yet; with a bill type present it is
    // skipped.
    Object billType = getModel().getValue("billtype");
    if (null == billType) {
      super.beforeBindData(e);
    }
  }

  /**
   * Returns the cached bill type's id for the given bill name, or 0L when the cache has no entry.
   */
  public static Long getDefalutBillType(String billName) {
    DynamicObject dy = BillTypeQueryHelper.getBillTypesCache(billName);
    return dy == null ? 0L : dy.getLong("id");
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    // Both clear calls run so that empty placeholder rows are gone before the per-row loop counts
    // rows.
    getModel().clearNoDataRow();
    getModel().forceClearNoDataRow();
    IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
    // Locks every header field first, then reopens only the chosen ones, so header fields not
    // named afterwards stay read-only.
    this.getView().setEnable(Boolean.FALSE, MetaDataHelper.getAllPropertyNameNoEntry(dt));
    this.getView().setEnable(Boolean.TRUE, this.xstockfields);
    // The five base header fields reopen only when no entry row has BOTP link data.
    if (!this.isDrawByBOTP(this.getView().getModel(), "stockentry")) {
      // 源单 没有下推生成目标时，备料单基础头信息 可以编辑
      this.getView().setEnable(Boolean.TRUE, "org", "transactiontypeid", "purorg", "supplier",
          "billtype");

    }

    // 设置分录是否可编辑
    int billEntryCount = this.getModel().getEntryRowCount("stockentry");
    IFormView view = this.getView();
    for (int i = 0; i < billEntryCount; i++) {

      // Each "B" row has its entryLockfields locked; the bill type is locked too when row 0 is a
      // "B" row.
      if ("B".equals(this.getModel().getValue("entrychangetype", i))) {
        // 如果是父行或者子行，甚至变更表型是原单的话，都不让用户修改
        view.setEnable(Boolean.FALSE, i, entryLockfields);
        if (i == 0) {
          getView().setEnable(Boolean.FALSE, "billtype");

        }
      }
    }
    // Loss fields are set per row from each row's source transaction type.
    this.setEntryEnable();
    TreeEntryGrid grid = this.getView().getControl("stockentry");
    // Shows the tree entry expanded.
    grid.setCollapse(false);
  }

  /**
   * 是否由BOTP上游业务单据下推生成
   */
  private boolean isDrawByBOTP(IDataModel model, String entryKey) {
    // Returns false for a bill with no rows, for an entity without a link set or link items, and
    // when the link property cannot be found.
    DynamicObject bill = model.getDataEntity(true);
    DynamicObjectCollection entrys = bill.getDynamicObjectCollection(entryKey);
    int size;
    if (entrys == null || (size = entrys.size()) == 0) {
      return false;
    }

    LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(model.getDataEntityType().getName());
    if (linkSet == null || linkSet.getItems() == null || linkSet.getItems().isEmpty()) {
      return false;
    }

    // Defaults to entryKey plus "_lk", so "stockentry" gives "stockentry_lk", unless a link item
    // whose parent is this entry names another key.
    String linkEntityKey = entryKey + "_lk";
    List<LinkSetItemElement> items = linkSet.getItems();

    for (LinkSetItemElement item : items) {
      if (entryKey.equals(item.getParentEntityKey())) {
        linkEntityKey = item.getLinkEntityKey();
        break;
      }
    }
    // 关联关系集合，不存在则为false
    IDataEntityProperty dataEntityProperty = model.getDataEntityType().findProperty(linkEntityKey);
    // Without the link property on the entity no row can carry links, so there is nothing to
    // check.
    if (dataEntityProperty == null) {
      return false;
    }
    // The first row with at least one link row is enough to count the bill as pushed down from
    // upstream.
    for (int i = 0; i < size; i++) {
      DynamicObject entry = entrys.get(i);
      DynamicObjectCollection linkColl = entry.getDynamicObjectCollection(linkEntityKey);
      if (linkColl != null && linkColl.size() > 0) {
        // 存在数据，直接返回true
        return true;
      }
    }
    return false;

  }

  /**
   * Rewrites each child row's pid from the source bill's parent entry id to the id of the matching
   * row in this bill.
   */
  private void updatePID() {
    DynamicObject xBill = this.getModel().getDataEntity();
    DynamicObjectCollection xBillEntry = xBill.getDynamicObjectCollection("stockentry");
    for (DynamicObject xBillEntryRow : xBillEntry) {
      String srcEntryID = (String) xBillEntryRow.get("stockentryid");
      // Only rows with a source entry id and a parentid other than "0", that is child rows, are
      // remapped.
      if (!srcEntryID.isEmpty() && !"0".equals(xBillEntryRow.get("parentid").toString())) {
        QFilter qFilter = new QFilter("stockentry.id", "=", Long.valueOf(srcEntryID));
        // Reads the parent id of the source entry row that this row was copied from.
        DynamicObjectCollection query = QueryServiceHelper.query("om_componentlist", "stockentry.pid",
            new QFilter[] {qFilter});
        if (!query.isEmpty()) {
          DynamicObject srcBillEntryRow = query.get(0);
          // For example, if this row came from source entry 100 whose pid is 90, and the row here
          // with stockentryid "90" has id 5001, then pid becomes 5001.
          Object newPID = getNewPID(srcBillEntryRow);
          // If no row in this bill came from the source parent, pid is left as it was.
          if (newPID != null) {
            xBillEntryRow.set("pid", newPID);
          }
        }
      }
    }
  }

  /**
   * Looks through this bill's rows for the one whose stockentryid equals the source row's pid and
   * returns its primary key, or null when none matches.
   */
  private Object getNewPID(DynamicObject srcBillEntryRow) {
    DynamicObject xBill = this.getModel().getDataEntity();
    DynamicObjectCollection xBillEntry = xBill.getDynamicObjectCollection("stockentry");
    for (DynamicObject xBillEntryRow : xBillEntry) {
      String srcEntryID = (String) xBillEntryRow.get("stockentryid");
      // Rows without a source entry id cannot match and are skipped before parsing.
      if (srcEntryID.isEmpty())
        continue;
      Long srcLongEntryID = Long.parseLong(srcEntryID);
      // The field alias matches the "stockentry.pid" select in updatePID's query.
      Long srcPID = (Long) srcBillEntryRow.get("stockentry.pid");
      if (srcLongEntryID.equals(srcPID)) {
        return xBillEntryRow.getPkValue();
      }
    }
    return null;
  }

  /**
   * Any nonzero issued, rejected, feeding or allotted quantity means material has moved, so the
   * issue-related panel fields are locked.
   */
  private void setEntryEnableByStatus(int i) {
    BigDecimal actissueqty = (BigDecimal) this.getModel().getValue("actissueqty", i);
    BigDecimal rejectedqty = (BigDecimal) this.getModel().getValue("rejectedqty", i);
    BigDecimal feedingqty = (BigDecimal) this.getModel().getValue("feedingqty", i);
    BigDecimal allotqty = (BigDecimal) this.getModel().getValue("allotqty", i);
    // compareTo is used instead of equals so that a value such as 0.00 still counts as zero.
    Boolean hasIssuedQty = actissueqty.compareTo(BigDecimal.ZERO) != 0 || rejectedqty.compareTo(BigDecimal.ZERO) != 0
        || feedingqty.compareTo(BigDecimal.ZERO) != 0 || allotqty.compareTo(BigDecimal.ZERO) != 0;
    if (hasIssuedQty) {
      this.getView().setEnable(Boolean.FALSE, "isbulkmaterialfield");
      this.getView().setEnable(Boolean.FALSE, "issuemodefield");
      this.getView().setEnable(Boolean.FALSE, "outorgunitfield");
      this.getView().setEnable(Boolean.FALSE, "outwarehousefield");
    } else if (!this.isJumpLevel(i)) {
      // 如果是跨层物料，那些就不启用。
      this.getView().setEnable(Boolean.TRUE, "isbulkmaterialfield");
    }
  }

  /**
   * Returns the names in s1 that are not in s2; duplicates collapse and the order follows the hash
   * set, so {"a","b","c"} minus {"b"} gives a and c in no fixed order.
   */
  private String[] getDifferentFromString(String[] s1, String[] s2) {
    HashSet<String> hs1 = new HashSet<String>(Arrays.asList(s1));
    HashSet<String> hs2 = new HashSet<String>(Arrays.asList(s2));
    hs1.removeAll(hs2);
    return hs1.toArray(new String[0]);
  }

  /**
   * Applies the loss-field rule to each row in turn, passing the row index that the view needs.
   */
  private void setEntryEnable() {
    DynamicObjectCollection stockentry = getModel().getEntryEntity("stockentry");
    for (int i = 0; i < stockentry.size(); i++) {
      DynamicObject stockentrydym = stockentry.get(i);
      this.setEntryEnable(stockentrydym, i);
    }
  }

  /**
   * Only rows that have a source transaction type are touched. The three loss fields are enabled
   * when the type considers loss, else locked.
   */
  private void setEntryEnable(DynamicObject stockentrydym, int i) {
    // Reads the transaction type copied from the source bill by setStockInfo; rows without one
    // keep their current state.
    DynamicObject trandym = stockentrydym.getDynamicObject("producttransid");
    if (trandym != null) {
      if (trandym.getBoolean("isconsiderloss")) {
        this.getView().setEnable(Boolean.TRUE, i, "wastagerateformula");
        this.getView().setEnable(Boolean.TRUE, i, "scraprate");
        this.getView().setEnable(Boolean.TRUE, i, "fixscrap");
      } else {
        this.getView().setEnable(Boolean.FALSE, i, "fixscrap");
        this.getView().setEnable(Boolean.FALSE, i, "scraprate");
        this.getView().setEnable(Boolean.FALSE, i, "wastagerateformula");
      }
    }
  }

  /**
   * 
   * 描述:物料清单单据拉单
   * 
   */
  private void showBillList(String sourcekey) {
    // Only "stockno" maps to an entity here; any other key opens nothing.
    String entityNumber = null;
    if (StringUtils.equalsIgnoreCase(sourcekey, "stockno")) {
      entityNumber = "om_componentlist";
    }
    if (!StringUtils.isEmpty(entityNumber)) {
      // Uses the same filters as typing a bill number in propertyChanged, so both ways of choosing
      // a source bill accept the same bills.
      List<QFilter> filters = this.getStockFilter();
      ListShowParameter showParameter = ShowFormHelper.createShowListForm(entityNumber, false);
      showParameter.getListFilterParameter().setQFilters(filters);

      // The source key becomes the callback's action id, and closedCallBack uses it to tell which
      // field opened the list.
      CloseCallBack closeCallBack = new CloseCallBack(this, sourcekey);
      showParameter.setCloseCallBack(closeCallBack);
      this.getView().showForm(showParameter);
    }
  }

  /**
   * Builds AND-combined filters for selectable source bills: open order rows, status "C",
   * stock-change transaction types, and the same transaction type and org as this header.
   */
  private List<QFilter> getStockFilter() {
    QFilter planFilter = new QFilter("orderentryid.rowclosestatus", "=", "A");
    QFilter auditFilter = new QFilter("billstatus", "=", "C");
    QFilter transcationFilter = new QFilter("transactiontypeid.isstockchange", "=", "1");
    DynamicObject tran = (DynamicObject) this.getModel().getValue("transactiontypeid");
    QFilter transFilter;
    // With no header transaction type, the filter compares against 0L instead of being dropped.
    if (tran != null) {
      transFilter = new QFilter("transactiontypeid.id", "=", tran.getPkValue());
    } else {
      transFilter = new QFilter("transactiontypeid", "=", 0L);
    }
    DynamicObject org = (DynamicObject) this.getModel().getValue("org");
    QFilter orgFilter;
    if (org != null) {
      orgFilter = new QFilter("org.id", "=", org.getPkValue());
    } else {
      orgFilter = new QFilter("org.id", "=", 0L);
    }
    // 根据选中的采购组织过滤（如果为空则不过滤）
    DynamicObject purorg = (DynamicObject) this.getModel().getValue("purorg");
    // The purchase org and supplier conditions are AND-ed onto orgFilter, so they narrow it only
    // when the header has a value.
    if (purorg != null) {
      orgFilter.and(new QFilter("purorg.id", "=", purorg.getPkValue()));
    }

    // 根据供应商过滤（如果供应商为空，则不过滤）
    DynamicObject supplier = (DynamicObject) this.getModel().getValue("supplier");
    if (supplier != null) {
      orgFilter.and(new QFilter("supplier.id", "=", supplier.getPkValue()));
    }



    // A mutable list is returned because propertyChanged appends a bill-number filter to it.
    List<QFilter> filters = new ArrayList<QFilter>();
    filters.add(planFilter);
    filters.add(auditFilter);
    filters.add(transcationFilter);
    filters.add(transFilter);
    filters.add(orgFilter);
    return filters;
  }

  @Override
  public void click(EventObject evt) {
    Control sourceField = (Control) evt.getSource();
    // Only the stockno field opens the source-bill list.
    if (StringUtils.equals(sourceField.getKey(), "stockno")) {
      this.showBillList(sourceField.getKey());
    }
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent e) {
    String actionKey = e.getActionId();

    // The returned bill is written into the currently selected row; with no selection the index is
    // -1.
    int currentRowIndex = getSelectEntryRowIndex();

    if (e.getReturnData() != null) {
      // Only the first returned row is used.
      ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
      Object pk = rows.get(0).getPrimaryKeyValue();
      // 成品
      if (StringUtils.equalsIgnoreCase("stockno", actionKey)) {
        // 成品
        DynamicObject stock = BusinessDataServiceHelper.loadSingle(pk, "om_componentlist");
        if (stock != null) {
          // The guard is raised around setStockInfo so its many setValue calls do not re-enter
          // propertyChanged's stockno branch.
          this.getPageCache().put(ISSTOCKCHANGEX, "true");
          this.setStockInfo(stock, currentRowIndex);
          this.getPageCache().put(ISSTOCKCHANGEX, FALSE);
        } else {
          // Clears the row when the chosen primary key no longer loads a bill; this branch runs
          // without raising the guard.
          this.setStockInfo(null, currentRowIndex);
        }
      }

    }
  }

  /**
   * A null stock clears the row's source fields and zeroes its four quantities; otherwise it
   * copies the source bill's fields and still zeroes the same quantities.
   */
  private void setStockInfo(DynamicObject stock, int currentRowIndex) {
    if (stock == null) {
      this.getModel().setValue("stockid", null, currentRowIndex);
      this.getModel().setValue("stockno", null, currentRowIndex);
      this.getModel().setValue("productbaseqty", null, currentRowIndex);
      this.getModel().setValue("productbaseunit", null, currentRowIndex);
      this.getModel().setValue("producttransid", null, currentRowIndex);
      this.getModel().setValue("entryorderentryid", null, currentRowIndex);
      this.getModel().setValue("backflushtime", null, currentRowIndex);
      // backflushtimefield has no row index and is the header-level panel copy of the row's
      // backflushtime.
      this.getModel().setValue("backflushtimefield", null);
      // 已完成数量
      this.getModel().setValue("qtynumerator", BigDecimal.ZERO, currentRowIndex);
      // 标准用量
      this.getModel().setValue("standqty", BigDecimal.ZERO, currentRowIndex);
      // 需求量
      this.getModel().setValue("demandqty", BigDecimal.ZERO, currentRowIndex);
      // 实出量
      this.getModel().setValue("outqty", BigDecimal.ZERO, currentRowIndex);
    } else {
      // The source primary key is stored as a string; hyperLinkClick later opens the bill from it.
      this.getModel().setValue("stockid", stock.getPkValue().toString(), currentRowIndex);
      this.getModel().setValue("stockno", stock.get("billno"), currentRowIndex);
      this.getModel().setValue("productbaseqty", stock.get("baseqty"), currentRowIndex);
      this.getModel().setValue("productbaseunit", stock.get("baseunitid"), currentRowIndex);
      // 源单事务类型
      this.getModel().setValue("producttransid", stock.get("transactiontypeid"), currentRowIndex);
      // orderentryid and entryorderentryid both take the source bill's order entry.
      this.getModel().setValue("orderentryid", stock.get("orderentryid"), currentRowIndex);
      this.getModel().setValue("entryorderentryid", stock.get("orderentryid"), currentRowIndex);
      this.getModel().setValue("componentno", stock.getString("orderno"), currentRowIndex);
      // 物料号
      this.getModel().setValue("productno", stock.get("productid"), currentRowIndex);
      this.getModel().setValue("demanddatefield", stock.get("demanddatefield"), currentRowIndex);
      this.getModel().setValue("productconfiguredcode", stock.get("configuredcode"),
          currentRowIndex);

      this.getModel().setValue("entrytracknumber", stock.get("tracknumber"), currentRowIndex);

      // The backflush time is taken from the source transaction type only when this row's
      // isbackflush is "B".
      String isbackflush = (String) this.getModel().getValue("isbackflush", currentRowIndex);
      if ("B".equals(isbackflush)) {
        DynamicObject transac = (DynamicObject) stock.get("transactiontypeid");
        if (transac != null) {
          // 设置倒冲时，同时带出事务类型上的倒冲时机
          this.getModel().setValue("backflushtime", transac.get("backflushtime"), currentRowIndex);
          // Mirrors the row value into the header panel field as well.
          this.getModel().setValue("backflushtimefield", transac.get("backflushtime"));
        }
      }

      // Quantities restart at zero for every newly linked source bill.
      this.getModel().setValue("outqty", BigDecimal.ZERO, currentRowIndex);
      // 已完成数量
      this.getModel().setValue("qtynumerator", BigDecimal.ZERO, currentRowIndex);
      // 标准用量
      this.getModel().setValue("standqty", BigDecimal.ZERO, currentRowIndex);
      // 需求量
      this.getModel().setValue("demandqty", BigDecimal.ZERO, currentRowIndex);
    }
  }

  /**
   * Cancels draw and newentry while org, transaction type, supplier or purchase org is empty, and
   * cancels copyentryrow when more than one row is selected.
   */
  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs e) {
    // 获取表格控件
    EntryGrid entryGrid = this.getView().getControl("stockentry");
    // 如果有选择的行的，则获取所选行标
    int selectRows[] = entryGrid.getSelectRows();

    FormOperate op = (FormOperate) e.getSource();
    if (StringUtils.equals("draw", op.getOperateKey())) {
      Object org = this.getModel().getValue("org");
      Object tran = this.getModel().getValue("transactiontypeid");
      Object supplier = this.getModel().getValue("supplier");
      Object purOrg = this.getModel().getValue("purorg");
      // Collects one message per missing field and shows them as a single tip, so several gaps are
      // reported at once.
      StringBuilder err = new StringBuilder();
      if (org == null) {
        err.append(ResManager.loadKDString("需求组织为空，", "XComponentEdit_0", "mmc-om-formplugin"));
      }
      if (tran == null) {
        err.append(
            ResManager.loadKDString("委外事务类型为空，", "XComponentEdit_1", "mmc-om-formplugin"));
      }
      if (supplier == null) {
        err.append(ResManager.loadKDString("供应商为空，", "XComponentEdit_2", "mmc-om-formplugin"));
      }
      if (purOrg == null) {
        err.append(ResManager.loadKDString("采购组织为空，", "XComponentEdit_3", "mmc-om-formplugin"));
      }

      // Only after at least one missing field is the closing phrase added and the operation
      // cancelled.
      if (err.length() > 0) {
        err.append(ResManager.loadKDString("不允许选单。", "XComponentEdit_4", "mmc-om-formplugin"));
        this.getView().showTipNotification(err.toString());
        e.setCancel(true);
      }
    } else if (StringUtils.equals("newentry", op.getOperateKey())) {
      // Same four checks as draw, with a different closing message.
      Object org = this.getModel().getValue("org");
      Object tran = this.getModel().getValue("transactiontypeid");
      Object purorg = this.getModel().getValue("purorg");
      Object supplier = this.getModel().getValue("supplier");
      StringBuilder err = new StringBuilder();
      if (org == null) {
        err.append(ResManager.loadKDString("需求组织为空，", "XComponentEdit_0", "mmc-om-formplugin"));
      }
      if (tran == null) {
        err.append(
            ResManager.loadKDString("委外事务类型为空，", "XComponentEdit_1", "mmc-om-formplugin"));
      }
      if (supplier == null) {
        err.append(ResManager.loadKDString("供应商为空，", "XComponentEdit_2", "mmc-om-formplugin"));
      }
      if (purorg == null) {
        err.append(ResManager.loadKDString("采购组织为空，", "XComponentEdit_3", "mmc-om-formplugin"));
      }

      if (err.length() > 0) {
        err.append(ResManager.loadKDString("不允许增行。", "XComponentEdit_5", "mmc-om-formplugin"));
        this.getView().showTipNotification(err.toString());
        e.setCancel(true);
      }
    } else if (StringUtils.equals("copyentryrow", op.getOperateKey())) {
      // A single row, or none, is allowed to be copied.
      if (selectRows.length > 1) {
        this.getView().showTipNotification(
            ResManager.loadKDString("不支持批量复制。", "XComponentEdit_6", "mmc-om-formplugin"));
        e.setCancel(true);
      }
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs e) {
    // 获取表格控件
    EntryGrid entryGrid = this.getView().getControl("stockentry");
    // 如果有选择的行的，则获取所选行标
    int selectRows[] = entryGrid.getSelectRows();

    // After copying one row, the copy is taken to be the last row and is marked with change type
    // "A".
    FormOperate op = (FormOperate) e.getSource();
    if (StringUtils.equals("copyentryrow", op.getOperateKey())) {
      // Shows the multi-copy tip again after the operation.
      if (selectRows.length > 1) {
        this.getView().showTipNotification(
            ResManager.loadKDString("不支持批量复制。", "XComponentEdit_6", "mmc-om-formplugin"));
      } else if (selectRows.length == 1) {
        int addRow = this.getModel().getEntryRowCount("stockentry");
        this.getModel().setValue("entrychangetype", "A", addRow - 1);
      }
    } else if (StringUtils.equals("audit", op.getOperateKey())) {
      // After audit the view is updated and the refresh operation is run.
      this.getView().updateView();
      this.getView().invokeOperation("refresh");
    }
  }

  @Override
  public void afterCreateNewData(EventObject e) {
    super.afterCreateNewData(e);
    // Defaults the transaction type after the parent has filled in the new bill's data.
    this.setDefaultTrans();
  }

  /**
   * Does nothing until a purchase org is present, because the query is limited to types created by
   * that org.
   */
  private void setDefaultTrans() {
    DynamicObject purorg = (DynamicObject) this.getModel().getValue("purorg");
    if (purorg == null) {
      return;
    }
    // Filters are AND-ed: created by the purchase org, the given transaction type id, status "C",
    // enabled, stock-change, with isfault "1".
    QFilter qFilter = new QFilter("isfault", "=", "1");
    qFilter.and(new QFilter("createorg", "=", purorg.getPkValue()));
    qFilter.and(new QFilter("transactiontype", "=", 738166303168232448L));
    qFilter.and(new QFilter("isfault", "=", "1"));
    qFilter.and(new QFilter("status", "=", "C"));
    qFilter.and(new QFilter("enable", "=", "1"));
    qFilter.and(new QFilter("isstockchange", "=", "1"));
    String selectProperties = "number,name";
    String entityName = "mpdm_transactout";
    // 查询符合过滤条件的委外事务类型
    DynamicObject[] load =
        BusinessDataServiceHelper.load(entityName, selectProperties, new QFilter[] {qFilter});
    // The type is filled in by number only when exactly one record matches; zero or several
    // matches leave it empty.
    if (load != null && load.length == 1) {
      this.getModel().setItemValueByNumber("transactiontypeid", load[0].getString("number"));
    }
  }

  @Override
  public void hyperLinkClick(HyperLinkClickEvent e) {
    // Opens the source bill stored on the clicked row in a new main tab in view mode; rows without
    // stockid do nothing.
    if (StringUtils.equals("stockno", e.getFieldName())) {
      Object stockid = this.getModel().getValue("stockid", e.getRowIndex());
      if (stockid != null) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("om_componentlist");
        showParameter.setPkId(stockid);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
      }
    }
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    // Reacts to changes of transactiontypeid and stockno, and raises the guard while handling them
    // so that its own writes are ignored.
    String key = e.getProperty().getName();
    // 由代码赋值引起的值改变不再处理
    if ("true".equals(this.getPageCache().get(ISSTOCKCHANGEX))) {
      // A code-driven change under the raised guard is skipped.
      return;
    }
    this.getPageCache().put(ISSTOCKCHANGEX, "true");
    // 当前行
    int currentIndex = e.getChangeSet()[0].getRowIndex();
    if ("transactiontypeid".equals(key)) {
      DynamicObject newObj = (DynamicObject) e.getChangeSet()[0].getNewValue();
      DynamicObject oldObj = (DynamicObject) e.getChangeSet()[0].getOldValue();
      String oldtran = "";
      // 不允许清空事务类型，恢复原值
      if (newObj == null) {
        // Clearing is undone by writing the old value back under the guard, then the method
        // returns.
        this.getPageCache().put(ISSTOCKCHANGEX, "true");
        this.getModel().setValue("transactiontypeid", oldObj);
        this.getView().showTipNotification(
            ResManager.loadKDString("委外事务类型不允许清空。", "XComponentEdit_7", "mmc-om-formplugin"));
        this.getPageCache().put(ISSTOCKCHANGEX, FALSE);
        return;
      }
      // Primary keys are kept as strings in the page cache so that confirmCallBack can write
      // either value back.
      String newtran = newObj.getPkValue().toString();
      if (oldObj != null) {
        oldtran = oldObj.getPkValue().toString();
      }
      this.getPageCache().put("newXStockObj", newtran);
      this.getPageCache().put(OLDXSTOCKOBJ, oldtran);
      // The confirmation is asked only when there was an old type and the new key differs from it;
      // a first-time selection skips it.
      if (oldObj != null && !newtran.equals(this.getPageCache().get(OLDXSTOCKOBJ))) {
        // 调用弹框
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("tranChange", this);
        String confirmTip = ResManager.loadKDString("委外事务类型切换，将清除单据信息，是否确认切换？", "XComponentEdit_8",
            "mmc-om-formplugin");
        this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
            confirmCallBacks);
      }
    } else if ("stockno".equals(key)) {
      // Uses the row that changed.
      String stockno = (String) this.getModel().getValue("stockno", currentIndex);
      // A blank bill number clears the row; otherwise the number is checked with the list filters
      // plus a billno match.
      if (!StringUtils.isBlank(stockno)) {
        QFilter filter = new QFilter("billno", "=", stockno);
        List<QFilter> filters = this.getStockFilter();
        filters.add(filter);
        QFilter[] filterArray = new QFilter[filters.size()];
        DynamicObject stock =
            BusinessDataServiceHelper.loadSingle("om_componentlist", "", filters.toArray(filterArray));

        // A number that is not found, or that fails the filters, clears the row instead of keeping
        // stale source data.
        if (stock == null) {
          setStockInfo(null, currentIndex);
        } else {
          // The matching bill is reloaded by primary key before setStockInfo copies its fields.
          DynamicObject stockdym = BusinessDataServiceHelper.loadSingle(stock.getPkValue(),
              "om_componentlist");
          setStockInfo(stockdym, currentIndex);
        }
      } else {
        setStockInfo(null, currentIndex);
      }
    }
    // Lowers the guard after the transaction-type and stock-number branches.
    this.getPageCache().put(ISSTOCKCHANGEX, FALSE);
  }

  // 弹框回调处理
  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    // Only the "tranChange" confirmation is handled here.
    super.confirmCallBack(messageBoxClosedEvent);
    if (StringUtils.equals("tranChange", messageBoxClosedEvent.getCallBackId())) {
      // Yes clears every row and the panel, then sets the new type from its cached key; any other
      // result restores the old type under the guard.
      if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
        // 清空单据体数据
        int entryNum = this.getModel().getEntryRowCount("stockentry");
        // Deleting row 0 entryNum times removes all rows, because each deletion moves the next row
        // up to index 0.
        for (int i = 0; i < entryNum; i++) {
          this.getModel().deleteEntryRow("stockentry", 0);
        }
        // 清除页面上物料信息
        this.showEntryDetial();
        this.getModel().setValue("transactiontypeid", this.getPageCache().get("newXStockObj"));
      } else {
        this.getPageCache().put(ISSTOCKCHANGEX, "true");
        this.getModel().setValue("transactiontypeid", this.getPageCache().get(OLDXSTOCKOBJ));
        this.getPageCache().put(ISSTOCKCHANGEX, FALSE);
      }
    }
  }

  // 设置面板的控件是否可用
  private void setControlState(boolean flag) {
    // 设置可编辑或者不可编辑
    this.getView()
        .setEnable(
            flag, new String[] {"bomversionfield", "auxpropertyfield",
                "supplymodefield", "supplierfield", "batchnofield", "supplyorgfield",
                "warehousefield", "locationfield", "outorgunitfield", "outwarehousefield",
                "issuemodefield", "backflushfield", "backflushtimefield", "iskeypartfield",
                "overissuecontrlfield", "issinhighlimitfield", "extraratioqtyfield",
                "issinlowlimitfield", "lackraitioqtyfield", "leadtimefield", "demanddatefield",
                "workprocedurefield", "setuplocationfield", "childremarksfield", "rejectedqtyfield",
                "feedingqtyfield", "scrapqtyfield", "wipqtyfield", "oprnofield", "processseqfield",
                "oprworkcenterfield", "outsupplyfield", "machiningtypefield",
                "cansendqtyfield"});
  }

  // 清除单据体信息
  private void showEntryDetial() {
    // 从组件库提出的业务字段
    IDataModel model = getModel();
    // Clears the header-level detail panel: references and text are set to null, iskeypartfield to
    // false, and movement quantities to zero, and then setControlState(false) disables the panel.
    model.setValue("seqfield", null);
    model.setValue("materielfield", null);
    model.setValue("materialunitidfield", null);
    model.setValue("bomversionfield", null);
    model.setValue("auxpropertyfield", null);
    model.setValue("supplymodefield", null);
    model.setValue("supplierfield", null);
    model.setValue("batchnofield", null);
    model.setValue("supplyorgfield", null);
    model.setValue("warehousefield", null);
    model.setValue("locationfield", null);
    model.setValue("outorgunitfield", null);
    model.setValue("outwarehousefield", null);
    model.setValue("issuemodefield", null);
    model.setValue("backflushfield", null);
    model.setValue("backflushtimefield", null);
    model.setValue("iskeypartfield", Boolean.FALSE);
    model.setValue("overissuecontrlfield", null);
    model.setValue("issinhighlimitfield", null);
    model.setValue("extraratioqtyfield", null);
    model.setValue("issinlowlimitfield", null);
    model.setValue("lackraitioqtyfield", null);
    model.setValue("leadtimefield", null);
    model.setValue("demanddatefield", null);
    model.setValue("setuplocationfield", null);
    model.setValue("childremarksfield", null);

    // 数量相关字段
    model.setValue("seqfield_qty", null);
    // The "_qty" copies of the sequence, material and unit fields are cleared separately from the
    // panel fields above.
    model.setValue("materielfield_qty", null);
    model.setValue("materialunitidfield_qty", null);
    model.setValue("standqtyfield_qty", null);
    model.setValue("demandqtyfield", null);
    model.setValue("actissueqtyfield", null);
    // These quantities are set to zero rather than null, unlike the other quantity fields above.
    model.setValue("rejectedqtyfield", BigDecimal.ZERO);
    model.setValue("feedingqtyfield", BigDecimal.ZERO);
    model.setValue("scrapqtyfield", BigDecimal.ZERO);
    model.setValue("wipqtyfield", BigDecimal.ZERO);
    model.setValue("cansendqtyfield", BigDecimal.ZERO);

    // 控制表格面板不可用
    this.setControlState(false);
  }

  // 事务类型与采购组织的F7过滤
  @Override
  public void beforeF7Select(BeforeF7SelectEvent e) {
    String fieldKey = e.getProperty().getName();
    // The transaction-type list shows only stock-change types, matching the isstockchange filter
    // in getStockFilter.
    if (StringUtils.equals("transactiontypeid", fieldKey)) {
      ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
      QFilter qfilter = new QFilter("isstockchange", "=", "1");
      listShowParameter.getListFilterParameter().getQFilters().add(qfilter);
    } else if (StringUtils.equals("purorg", fieldKey)) {
      // The purchase-org list receives isIncludeAllSub set to true.
      e.getFormShowParameter().setCustomParam("isIncludeAllSub", Boolean.TRUE);
    }
  }

  /**
   * 判断指定分录行是否为跨层物料
   */
  public boolean isJumpLevel(int rowIndex) {
    // -1 comes from getSelectEntryRowIndex when no row is selected.
    if (rowIndex == -1)
      return false;// 未选中行时视为非跨层物料
    // Unboxes the row's isjumplevel value for the given row.
    return (boolean) getModel().getValue("isjumplevel", rowIndex);
  }

  /**
   * 判断分录是否为跨层物料
   */
  public boolean isJumpLevel(DynamicObject stockEntry) {

    // Reads the flag straight from the row object, without going through the model and a row
    // index.
    return stockEntry.getBoolean("isjumplevel");

  }
}
