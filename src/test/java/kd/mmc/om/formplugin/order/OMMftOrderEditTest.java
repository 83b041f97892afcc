/*
 * Tests for the outsourcing order form "om_mftorder". setUp saves a three-row tree (a top row, its
 * child, and a second top row without purchase org) and opens it in a fresh view. Each test then
 * drives that view: push buttons on the selected rows, refused copy, the operate option of
 * transmit, purchase org and supplier F7, hand-down of org and supplier to child rows, copying
 * into a new child row, panel quantities on an initial bill, and summing inbound quantities on
 * import.
 */
package kd.mmc.om.formplugin.order;

import static kd.mmc.om.TestData.treeRow;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The outsourcing order bill: pushes of the selected rows, copy, F7, org and supplier hand-down, initial quantities and import. */
class OMMftOrderEditTest {
    /**
     * Organisations, supplier and saved order are rebuilt before each test. The view always shows
     * that order.
     */
    private DynamicObject east;
    private DynamicObject west;
    private DynamicObject supplier;
    private DynamicObject order;
    private BillView view;

    /** A top row (east, supplier), its child, and a second top row without purchase org. */
    @BeforeEach
    void setUp() {
        Host.reset();
        east = saved("bos_org", "name", "east");
        west = saved("bos_org", "name", "west");
        supplier = saved("bd_supplier", "name", "S1");
        order = BusinessDataServiceHelper.newDynamicObject("om_mftorder");
        order.set("billno", "OM-1");
        // Only this top row has producttype C and planstatus C. The push check tests these fields,
        // so it is the row that passes.
        DynamicObject top = treeRow(order, "purorg", east, "supplier", supplier, "producttype", "C", "bizstatus", "A",
                "planstatus", "C", "producedept", saved("bos_adminorg"));
        // The child points at the top row's pk through pid.
        treeRow(order, "pid", top.getPkValue(), "purorg", east, "supplier", supplier);
        // The second top row has no purchase org, supplier, product type or plan status.
        treeRow(order, "bizstatus", "A");
        save(order);
        view = Host.openBill("om_mftorder", order.getPkValue());
    }

    /**
     * Reads a row's quantity from the view, not from the saved order.
     */
    private BigDecimal value(String field, int row) {
        return (BigDecimal) view.getModel().getValue(field, row);
    }

    @Test
    void pushButtonsWorkOnTheSelectedRows() {
        view.clickItem("ompushpick");
        assertEquals("未选中分录", view.getMessages().get(0).text);
        // Rows 0 and 2 are selected. The detail names only row [3] (1-based), which has neither
        // product type C nor plan status C.
        view.selectRows("treeentryentity", 0, 2);
        view.clickItem("ompushpick");
        assertEquals("委外工单： OM-1 第[3]行，产品类型不为主产品计划状态不为下达\n", view.getMessages().get(1).detail);
        view.selectRows("treeentryentity", 0);
        // Pushing receipt from row 0 is refused because no downstream purchase order exists.
        view.clickItem("ompushreceive");
        assertEquals("委外工单OM-1不存在下游采购订单数据。", view.getMessages().get(2).text);

        // The component list comes from the list test's helper. The requisition push opens
        // "mft_botp_convertop", whose JSON opparam selects that list's pk.
        DynamicObject components = OMMftOrderListTest.auditedComponentList(order);
        view.clickItem("ompushreq");
        ConvertOpParameter parameter = SerializationUtils.fromJsonString(
                (String) view.getShownForm().getCustomParam("opparam"), ConvertOpParameter.class);
        assertEquals("mft_botp_convertop", view.getShownForm().getFormId());
        assertEquals(components.getPkValue(), parameter.getSelectedRows().get(0).getPrimaryKeyValue());
    }

    @Test
    void copyRefusedWhileABomIsDisabledAndDonothingCarriesTheSelectedRows() {
        List<FormOperate> done = new ArrayList<>();
        // An extra plugin records every operation after it runs, so its operate option can be read
        // afterwards.
        view.getPlugins().add(new AbstractFormPlugin() {
            @Override
            public void afterDoOperation(AfterDoOperationEventArgs e) {
                done.add((FormOperate) e.getSource());
            }
        });
        // A BOM with enable "0" on row 1 blocks copy, and the message names the BOM by number.
        DynamicObject bom = saved("pdm_mftbom", "number", "BOM-1", "enable", "0");
        view.getModel().setValue("bomid", bom, 1);
        assertFalse(view.invokeOperation("copy"));
        assertEquals("BOM BOM-1 已禁用，不允许复制", view.getMessages().get(0).text);

        view.selectRows("treeentryentity", 0, 2);
        assertTrue(view.invokeOperation("transmit"));
        List<Object> ids = new ArrayList<>();
        order.getDynamicObjectCollection("treeentryentity").forEach(r -> ids.add(r.getPkValue()));
        // Transmit with rows 0 and 2 sets one "billno,rowpk@@@" piece per row, in row order.
        // Example: "OM-1,<row0 pk>@@@OM-1,<row2 pk>@@@".
        assertEquals("OM-1," + ids.get(0) + "@@@OM-1," + ids.get(2) + "@@@",
                done.get(0).getOption().getVariableValue("operateOption"));
        view.invokeOperation("save");
        // The next operation, save, gets an empty option, so the row list from transmit does not
        // carry over.
        assertEquals("", done.get(1).getOption().getVariableValue("operateOption"));
    }

    @Test
    void purchaseOrgPicksOneAndSupplierNeedsTheRowsPurchaseOrg() {
        // The purchase org F7 allows only one pick.
        assertFalse(view.clickF7("purorg", 0).isMultiSelect());
        // Row 2 has no purchase org, so its supplier F7 opens nothing (null) and prompts for the
        // org first.
        assertNull(view.clickF7("supplier", 2));
        assertEquals("请先选择\"采购组织\"。", view.getMessages().get(0).text);
        ListShowParameter suppliers = view.clickF7("supplier", 1);
        assertEquals("bd_supplier", suppliers.getBillFormId());
    }

    @Test
    void purchaseOrgAndSupplierGoDownToTheDirectChildren() {
        DynamicObject other = saved("bd_supplier", "name", "S2");
        // A supplier set on the top row is copied to its child row 1.
        view.getModel().setValue("supplier", other, 0);
        assertEquals(other.getPkValue(), ((DynamicObject) view.getModel().getValue("supplier", 1)).getPkValue());
        // Changing the top row's purchase org sets it on the top row and its child and clears both
        // suppliers. Row 2, a separate top row, keeps its empty purchase org.
        view.getModel().setValue("purorg", west, 0);
        for (int row : new int[] {0, 1}) {
            assertNull(view.getModel().getValue("supplier", row));
            assertEquals(west.getPkValue(), ((DynamicObject) view.getModel().getValue("purorg", row)).getPkValue());
        }
        assertNull(view.getModel().getValue("purorg", 2));
    }

    @Test
    void newChildRowCopiesTheSelectedRow() {
        view.selectRows("treeentryentity", 0);
        // Adding with parent 0 returns the child's index, and the child copies supplier, purchase
        // org and department. A new top row added with -1 copies nothing.
        int child = view.addRow("treeentryentity", 0);
        for (String field : Arrays.asList("supplier", "purorg", "producedept")) {
            assertEquals(((DynamicObject) view.getModel().getValue(field, 0)).getPkValue(),
                    ((DynamicObject) view.getModel().getValue(field, child)).getPkValue());
        }
        assertNull(view.getModel().getValue("supplier", view.addRow("treeentryentity", -1)));
    }

    @Test
    void initialBillPanelQuantitiesGoToTheSelectedRow() {
        // On a non-initial bill the panel edit leaves row 0's stockqty at 0.
        view.getModel().setValue("entryquainwaqty", new BigDecimal("5"));
        assertEquals(0, BigDecimal.ZERO.compareTo(value("stockqty", 0)));
        order.set("isinitbill", true);
        order.set("billstatus", "A");
        save(order);
        // The order is saved as an initial draft and reopened, so the panel now writes to the
        // selected row 1.
        view = Host.openBill("om_mftorder", order.getPkValue());
        view.selectRows("treeentryentity", 1);
        view.getModel().setValue("entryquainwaqty", new BigDecimal("5"));
        view.getModel().setValue("entryscrinwaqty", new BigDecimal("1"));
        // Qualified 5 plus scrap 1 gives 6 for stockqty, purpushqty and purauditqty.
        assertEquals(0, new BigDecimal("6").compareTo(value("stockqty", 1)));
        assertEquals(0, new BigDecimal("6").compareTo(value("purpushqty", 1)));
        assertEquals(0, new BigDecimal("6").compareTo(value("purauditqty", 1)));
        view.getModel().setValue("entryqualifiedqty", new BigDecimal("4"));
        view.getModel().setValue("entryworkwasteqty", new BigDecimal("2"));
        view.getModel().setValue("entrymtlcostqty", new BigDecimal("1"));
        // Report 7 = 4 + 2 + 1 (qualified, work waste, material cost), and scrap 3 = 2 + 1. Row 0
        // stays 0.
        assertEquals(0, new BigDecimal("7").compareTo(value("reportqty", 1)));
        assertEquals(0, new BigDecimal("7").compareTo(value("rptqty", 1)));
        assertEquals(0, new BigDecimal("3").compareTo(value("scrapqty", 1)));
        assertEquals(0, BigDecimal.ZERO.compareTo(value("stockqty", 0)));
    }

    @Test
    void importSumsTheInboundQuantities() {
        Map<String, Object> row = new HashMap<>();
        row.put("quainwaqty", new BigDecimal("1"));
        // One quantity arrives as text. The import still sums 1 + 2 + 3.5 = 6.5 into the audit and
        // push quantities.
        row.put("unquainwaqty", "2");
        row.put("scrinwaqty", new BigDecimal("3.5"));
        Map<String, Object> bill = new HashMap<>();
        bill.put("billno", "OM-2");
        bill.put("treeentryentity", Collections.singletonList(row));
        BillView blank = Host.openBill("om_mftorder");
        blank.importData(Collections.singletonList(bill));
        DynamicObject imported = blank.getModel().getEntryRowEntity("treeentryentity", 0);
        assertEquals(0, new BigDecimal("6.5").compareTo(imported.getBigDecimal("purauditqty")));
        assertEquals(0, new BigDecimal("6.5").compareTo(imported.getBigDecimal("purpushqty")));
    }
}
