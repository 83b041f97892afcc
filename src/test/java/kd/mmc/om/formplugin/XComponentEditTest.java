/*
 * Tests for the component-list change bill "om_xcomponentlist". setUp gives each test a reset
 * host, a demand org O1 and a purchase org P1. type() saves an enabled, audited, stock-change
 * outsourcing transaction type created by P1, which the form can pick as its default. open() opens
 * a new bill with both orgs set. The tests cover binding locks, drawing rows from
 * "om_componentlist" while keeping the tree, guards on operations, switching the transaction type,
 * resolving stockno, and F7 filters.
 */
package kd.mmc.om.formplugin;

import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.mmc.om.TestData;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class XComponentEditTest {
    /**
     * Demand org, written to the bill's "org" field.
     */
    private DynamicObject org;
    /**
     * Purchase org, the creating org of every type saved by type().
     */
    private DynamicObject purOrg;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = saved("bos_org", "number", "O1");
        purOrg = saved("bos_org", "number", "P1");
    }

    private DynamicObject type(String number) {
        // Each call saves a new type with the given number. All types share the same flags and the
        // same fixed transactiontype value.
        return saved("mpdm_transactout", "number", number, "isfault", true, "createorg", purOrg,
                "transactiontype", 738166303168232448L, "status", "C", "enable", true, "isstockchange", true);
    }

    private BillView open() {
        return Host.openBill("om_xcomponentlist", TestData.set(
                BusinessDataServiceHelper.newDynamicObject("om_xcomponentlist"), "org", org, "purorg", purOrg));
    }

    /**
     * Messages build up over a test, so the check reads the newest one.
     */
    private static String lastText(BillView view) {
        return view.getMessages().get(view.getMessages().size() - 1).text;
    }

    /** Binding remaps pids from the source rows, locks by change type, keeps the head open unless drawn. */
    @Test
    void bindingLocks() {
        // The source is saved once to give its rows pks. Then the child's pid is set to the
        // parent's pk and the source is saved again.
        DynamicObject source = BusinessDataServiceHelper.newDynamicObject("om_componentlist");
        DynamicObject parent = TestData.row(source, "stockentry");
        DynamicObject child = TestData.row(source, "stockentry");
        save(source);
        child.set("pid", parent.getPkValue());
        save(source);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("om_xcomponentlist");
        DynamicObject tran = save(TestData.set(type("X1"), "isconsiderloss", true));
        // Bill rows point to the source rows by stockentryid in text form. Row 0 has change type B
        // and row 1 has change type C, both with a type that considers loss.
        TestData.row(bill, "stockentry", "stockentryid", parent.getPkValue().toString(), "entrychangetype", "B",
                "producttransid", tran);
        TestData.row(bill, "stockentry", "stockentryid", child.getPkValue().toString(), "parentid", 1L,
                "entrychangetype", "C", "producttransid", tran);
        BillView view = Host.openBill("om_xcomponentlist", save(bill).getPkValue());
        DynamicObject row0 = view.getModel().getEntryRowEntity("stockentry", 0);
        // After binding, row 1's pid equals the pk of bill row 0. The pid was remapped from the
        // source parent to the bill row drawn from it.
        assertEquals(row0.getPkValue(), view.getModel().getEntryRowEntity("stockentry", 1).get("pid"));
        // Before any row is clicked, the head org is open and billtype is locked.
        assertTrue(view.isEnabled("org"));
        assertFalse(view.isEnabled("billtype"));
        // At binding, row 0 (type B) has materialid locked and row 1 still has fixscrap open.
        assertFalse(view.isEnabled("materialid", 0));
        assertTrue(view.isEnabled("fixscrap", 1));
        // Clicking a row sets that row's locks. Row 0 (B) locks bomreversion but leaves scraprate
        // open.
        view.clickRow("stockentry", 0);
        assertFalse(view.isEnabled("bomreversion", 0));
        assertTrue(view.isEnabled("scraprate", 0));
        // Row 1 (C) locks stockno and every loss field. After the clicks the head org is locked
        // and remarks stay open.
        view.clickRow("stockentry", 1);
        assertFalse(view.isEnabled("stockno", 1));
        for (String loss : new String[] {"fixscrap", "scraprate", "wastagerateformula"}) {
            assertFalse(view.isEnabled(loss, 1));
        }
        assertFalse(view.isEnabled("org"));
        assertTrue(view.isEnabled("remarks"));

        DynamicObject unsaved = BusinessDataServiceHelper.newDynamicObject("om_xcomponentlist");
        // An unsaved bill whose row links to the source through stockentry_lk. Binding gives the
        // row a nonzero id and locks the head org.
        TestData.row(TestData.row(unsaved, "stockentry"), "stockentry_lk", "sbillid", source.getPkValue());
        view = Host.openBill("om_xcomponentlist", unsaved);
        assertTrue(view.getModel().getEntryRowEntity("stockentry", 0).getLong("id") != 0);
        assertFalse(view.isEnabled("org"));
    }

    /** A component list drawn whole keeps its tree: C1, C2 under P1's drawn row, C3 under P2's. */
    @Test
    void drawnRowsKeepTheTree() {
        DynamicObject source = BusinessDataServiceHelper.newDynamicObject("om_componentlist");
        DynamicObject[] rows = new DynamicObject[5];
        for (int i = 0; i < rows.length; i++) {
            // Five source rows. Rows 1 and 2 become children of row 0, and row 4 becomes a child
            // of row 3.
            rows[i] = TestData.row(source, "stockentry");
        }
        save(source);
        TestData.set(rows[1], "pid", rows[0].getPkValue());
        TestData.set(rows[2], "pid", rows[0].getPkValue());
        TestData.set(rows[4], "pid", rows[3].getPkValue());
        save(source);
        // A default type must exist, along with the orgs and supplier set on the bill below, or
        // the draw is refused (see operationChecks).
        type("X1");
        BillView view = Host.openBill("om_xcomponentlist", TestData.set(BusinessDataServiceHelper.newDynamicObject(
                "om_xcomponentlist"), "org", org, "purorg", purOrg, "supplier", saved("bd_supplier")));
        // The draw opens a picker. Closing it with the source's pk hands back that selection.
        assertTrue(view.invokeOperation("draw"));
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(source.getPkValue()));
        view.closeShownForm(picked);
        DynamicObjectCollection drawn = view.getModel().getEntryEntity("stockentry");
        Object p1 = drawn.get(0).getPkValue();
        Object p2 = drawn.get(3).getPkValue();
        // Top rows keep pid 0. Children point to the new pks of drawn rows 0 and 3, not to the
        // source pks.
        assertEquals(Arrays.asList(0L, p1, p1, 0L, p2), drawn.stream().map(r -> r.get("pid")).collect(Collectors.toList()));
        // The drawn child keeps one link row back to its source.
        assertEquals(1, drawn.get(4).getDynamicObjectCollection("stockentry_lk").size());
    }

    /** Draw and newentry need the head fields; copyentryrow refuses several rows, marks the copy A; audit refreshes. */
    @Test
    void operationChecks() {
        // On a blank bill all four head fields are missing, and the message names them in this
        // fixed order.
        BillView view = Host.openBill("om_xcomponentlist");
        assertFalse(view.invokeOperation("draw"));
        assertEquals("需求组织为空，委外事务类型为空，供应商为空，采购组织为空，不允许选单。", lastText(view));
        assertFalse(view.invokeOperation("newentry"));
        assertEquals("需求组织为空，委外事务类型为空，供应商为空，采购组织为空，不允许增行。", lastText(view));
        view.addRow("stockentry", -1);
        view.addRow("stockentry", -1);
        view.getModel().setValue("entrychangetype", "B", 0);
        view.getModel().setValue("entrychangetype", "B", 1);
        // Both rows, each of type B, are selected, and copying them is refused.
        view.selectRows("stockentry", 0, 1);
        assertFalse(view.invokeOperation("copyentryrow"));
        assertEquals("不支持批量复制。", lastText(view));
        view.selectRows("stockentry", 1);
        // Copying one row appends the copy as index 2 with change type A, and moves the grid
        // selection to it.
        assertTrue(view.invokeOperation("copyentryrow"));
        assertEquals("B,B,A", view.getModel().getEntryEntity("stockentry").stream()
                .map(r -> r.getString("entrychangetype")).collect(Collectors.joining(",")));
        assertEquals(2, view.<kd.bos.form.control.EntryGrid>getControl("stockentry").getSelectRows()[0]);
        // The rows are cleared before audit. Afterwards the model holds a different data entity
        // with status C, so the bill was reloaded.
        view.getModel().getEntryEntity("stockentry").clear();
        DynamicObject before = view.getModel().getDataEntity();
        view.invokeOperation("audit");
        assertNotSame(before, view.getModel().getDataEntity());
        assertEquals("C", view.getModel().getValue("billstatus"));
    }

    /** Default type; a type switch asks, clearing is refused; stockno typed, picked or followed. */
    @Test
    void transactionTypeAndStockNo() {
        // t1 is saved before the bill opens, so it becomes the default type.
        DynamicObject t1 = type("X1");
        BillView view = open();
        assertEquals(t1.getPkValue(), ((DynamicObject) view.getModel().getValue("transactiontypeid")).getPkValue());
        DynamicObject t2 = type("X2");
        view.addRow("stockentry", -1);
        view.selectRows("stockentry", 0);
        // Switching the type while a row exists asks first. Answering No keeps t1.
        view.getModel().setValue("transactiontypeid", t2);
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(t1.getPkValue(), ((DynamicObject) view.getModel().getValue("transactiontypeid")).getPkValue());
        // Clearing the type is refused with a message, and t1 is restored.
        view.getModel().setValue("transactiontypeid", null);
        assertEquals("委外事务类型不允许清空。", lastText(view));
        assertEquals(t1.getPkValue(), ((DynamicObject) view.getModel().getValue("transactiontypeid")).getPkValue());

        // An audited component list CL1 with the same orgs and type, linked to an order entry with
        // rowclosestatus A.
        DynamicObject stock = saved("om_componentlist", "billno", "CL1", "billstatus", "C", "org", org, "purorg", purOrg,
                "transactiontypeid", t1, "orderentryid", saved("om_mftorderentry", "rowclosestatus", "A"),
                "baseqty", new BigDecimal("5"), "orderno", "MO1");
        // Typing the number fills stockid with the pk as text and componentno from the list's
        // orderno.
        view.getModel().setValue("stockno", "CL1", 0);
        assertEquals(stock.getPkValue().toString(), view.getModel().getValue("stockid", 0));
        assertEquals("MO1", view.getModel().getValue("componentno", 0));
        // An unknown number clears stockid.
        view.getModel().setValue("stockno", "CL2", 0);
        assertNull(view.getModel().getValue("stockid", 0));
        // Clicking stockno opens an "om_componentlist" picker, and picking CL1 writes its number
        // into the row.
        view.clickControl("stockno");
        ListShowParameter list = (ListShowParameter) view.getShownForm();
        assertEquals("om_componentlist", list.getBillFormId());
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(stock.getPkValue()));
        view.closeShownForm(picked);
        assertEquals("CL1", view.getModel().getValue("stockno", 0));
        // The stockno hyperlink opens the component list by its pk.
        view.clickHyperLink("stockentry", "stockno", 0);
        assertEquals(stock.getPkValue().toString(), ((BillShowParameter) view.getShownForm()).getPkId());
        view.addRow("stockentry", -1);
        view.getModel().setValue("stockno", "CL1", 1);
        assertEquals(stock.getPkValue().toString(), view.getModel().getValue("stockid", 1));

        // Answering Yes removes every row and then applies t2. The warehouse head field ends up
        // locked.
        view.getModel().setValue("transactiontypeid", t2);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(0, view.getModel().getEntryRowCount("stockentry"));
        assertEquals(t2.getPkValue(), ((DynamicObject) view.getModel().getValue("transactiontypeid")).getPkValue());
        assertFalse(view.isEnabled("warehousefield"));
    }

    /** F7 of transaction types lists stock-change ones; purchase org includes all subs. */
    @Test
    void f7Filters() {
        BillView view = open();
        // The first QFilter of the type F7 is on isstockchange.
        assertEquals("isstockchange", view.clickF7("transactiontypeid", -1).getListFilterParameter()
                .getQFilters().get(0).getProperty());
        // The purchase org F7 asks for all sub-orgs.
        assertEquals(Boolean.TRUE, view.clickF7("purorg", -1).getCustomParam("isIncludeAllSub"));
    }
}
