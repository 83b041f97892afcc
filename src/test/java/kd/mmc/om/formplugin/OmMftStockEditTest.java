/*
 * Tests for the stock bill form "om_mftstock", driven through an in-memory Host. Each test starts
 * from a reset host and the org O1 saved in setUp. It saves master data with the TestData helpers,
 * opens a BillView on a bill, and then acts as a user would by selecting rows, setting values or
 * importing maps. It then checks model values and field enablement. Quantities are checked with
 * compareTo against dec(...), so the scale of a BigDecimal cannot fail a check whose value is
 * right.
 */
package kd.mmc.om.formplugin;

import static kd.mmc.om.TestData.row;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.mmc.om.TestData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.host.Host;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class OmMftStockEditTest {
    /**
     * Org O1, saved again before every test. It serves as the bill's org, as the warehouse set's
     * org field and as the material's supply org.
     */
    private DynamicObject org;

    @BeforeEach
    void setUp() {
        // The reset comes first, so the org saved just after it belongs to the host this test
        // uses.
        Host.reset();
        org = saved("bos_org", "number", "O1");
    }

    /**
     * Goes through toString, so dec(60) and dec("60") give the same exact value. Callers compare
     * with compareTo, which ignores scale, so 60 and 60.00 match.
     */
    private static BigDecimal dec(Object value) {
        return new BigDecimal(value.toString());
    }

    /** Rows without an id get one at binding (set ones kept); jump-level rows' warehouse is locked. */
    @Test
    void bindingGivesRowIdsAndLocksJumpLevelWarehouse() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("om_mftstock");
        // Row 0 carries a preset id of 777 and row 1 has none. Row 1 is also the only jump-level
        // row.
        row(bill, "stockentry", "id", 777L);
        row(bill, "stockentry", "isjumplevel", true);
        BillView view = Host.openBill("om_mftstock", bill);
        List<DynamicObject> rows = view.getModel().getEntryEntity("stockentry");
        // The preset id survives binding, and the row without one is given a nonzero id.
        assertEquals(777L, rows.get(0).getLong("id"));
        assertNotEquals(0L, rows.get(1).getLong("id"));
        // Row 0 is not jump-level, and the test expects no enable state for it at all (null), not
        // an explicit true. Row 1 is expected to be explicitly locked.
        assertNull(view.isEnabled("warehouseid", 0));
        assertFalse(view.isEnabled("warehouseid", 1));
    }

    /** A supply org change on a stock-allot row takes warehouse and location from the warehouse set. */
    @Test
    void supplyOrgChangeTakesWarehouseSet() {
        DynamicObject supplier = saved("bd_supplier", "number", "S1");
        DynamicObject inOrg = saved("bos_org", "number", "I1");
        DynamicObject warehouse = saved("bd_warehouse", "number", "W1");
        DynamicObject location = saved("bd_location", "number", "L1");
        // This warehouse set matches on the bill's org, the new supply org inOrg, the supplier and
        // enable=true. Changing any of these four would leave the row's warehouse unset.
        saved("om_warehouseset", "orgfield", org, "inorg", inOrg, "supplier", supplier, "enable", true,
                "inwarehouse", warehouse, "inlocation", location);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("om_mftstock");
        // The supplier reaches the bill only through the order entry it points to, not through a
        // head field.
        TestData.set(bill, "org", org, "orderentryid", saved("om_mftorderentry", "supplier", supplier));
        row(bill, "stockentry", "isstockallot", true);
        // The bill is saved and reopened by pk, so binding runs on stored data as it would for an
        // existing bill.
        BillView view = Host.openBill("om_mftstock", save(bill).getPkValue());
        // Row 0 must be selected before the head field changes, because the change is applied to
        // the selected row.
        view.selectRows("stockentry", 0);
        view.getModel().setValue("supplyorgfield", inOrg);
        assertEquals(warehouse.getPkValue(), ((DynamicObject) view.getModel().getValue("warehouseid", 0)).getPkValue());
        assertEquals(location.getPkValue(), ((DynamicObject) view.getModel().getValue("location", 0)).getPkValue());
        // The head warehouse field follows the row's new warehouse as well.
        assertEquals(warehouse.getPkValue(), ((DynamicObject) view.getModel().getValue("warehousefield")).getPkValue());
    }

    /** On an initial bill, panel quantity edits recompute the selected row's quantities. */
    @Test
    void initialBillRecomputesQuantities() {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("om_mftorder");
        // Report quantity 10 on the order row. The stock bill reaches it through the order entry
        // whose id equals this row's pk.
        DynamicObject orderRow = row(order, "treeentryentity", "reportqty", new BigDecimal("10"));
        save(order);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("om_mftstock");
        // Demand 100 and extra-ratio quantity 105 on the head. They feed the expected results
        // below.
        TestData.set(bill, "isinitbill", true, "demandqtyfield", new BigDecimal("100"),
                "extraratioqtyfield", new BigDecimal("105"),
                "orderentryid", saved("om_mftorderentry", "id", orderRow.getPkValue()));
        // Quantity ratio 2/1 on the only stock row.
        row(bill, "stockentry", "qtynumerator", new BigDecimal("2"), "qtydenominator", BigDecimal.ONE);
        BillView view = Host.openBill("om_mftstock", save(bill).getPkValue());
        view.selectRows("stockentry", 0);
        // Issued 60, then rejected 5. Both are entered on the panel and applied to the selected
        // row 0.
        view.getModel().setValue("actissueqtyfield", new BigDecimal("60"));
        view.getModel().setValue("rejectedqtyfield", new BigDecimal("5"));
        DynamicObject row = view.getModel().getEntryRowEntity("stockentry", 0);
        // The expected values match simple sums. outqty 60 is the amount issued. unissueqty 45 =
        // 105 − 60. cansendqty 50 = 105 − 60 + 5. useqty 20 = reportqty 10 × 2/1. wipqty 35 = 60 −
        // 5 − 20.
        assertEquals(0, dec(60).compareTo(row.getBigDecimal("outqty")));
        assertEquals(0, dec(45).compareTo(row.getBigDecimal("unissueqty")));
        assertEquals(0, dec(50).compareTo(row.getBigDecimal("cansendqty")));
        assertEquals(0, dec(20).compareTo(row.getBigDecimal("useqty")));
        assertEquals(0, dec(35).compareTo(row.getBigDecimal("wipqty")));
        // The head's can-send field shows the same 50 as the selected row.
        assertEquals(0, dec(50).compareTo((BigDecimal) view.getModel().getValue("cansendqtyfield")));
    }

    /** Import refuses a non-initial bill; an initial one is filled from the material and checked. */
    @Test
    void importFillsAndChecksInitialBills() {
        DynamicObject unit = saved("bd_measureunits", "number", "PCS");
        DynamicObject master = saved("bd_material", "number", "M1", "baseunit", unit);
        DynamicObject warehouse = saved("bd_warehouse", "number", "W1");
        // Material settings with quota control, upper limit 10, supply org O1, warehouse W1 and
        // issue mode A. The import is expected to copy these into the row.
        DynamicObject material = saved("bd_materialmftinfo", "masterid", master, "isquotacontrol", true,
                "issinhighlimit", new BigDecimal("10"), "supplyorgunitid", org, "warehouse", warehouse,
                "issuemode", "A");
        DynamicObject otherOrg = saved("bos_org", "number", "O2");
        BillView view = Host.openBill("om_mftstock");
        Map<String, Object> row = new HashMap<>();
        row.put("sourcetype", "B");
        row.put("materialid", material.getPkValue());
        // The row asks for supply org O2. No org relation links O1 to O2 yet, so this is out of
        // range.
        row.put("supplyorgid", otherOrg.getPkValue());
        row.put("qtynumerator", new BigDecimal("2"));
        row.put("qtydenominator", BigDecimal.ONE);
        // Rejected 4 is more than issued 3. This triggers the second error message.
        row.put("actissueqty", new BigDecimal("3"));
        row.put("rejectedqty", new BigDecimal("4"));
        Map<String, Object> initial = new HashMap<>();
        initial.put("isinitbill", true);
        initial.put("org", org.getPkValue());
        // A base quantity of 10 with ratio 2/1 gives standqty 20. With the upper limit of 10 it
        // gives extraratioqty 22 = 20 × 1.10.
        initial.put("baseqty", new BigDecimal("10"));
        initial.put("stockentry", Collections.singletonList(row));
        Map<String, Object> plain = new HashMap<>();
        plain.put("org", org.getPkValue());
        // The plain bill comes first and the initial bill second. Results come back in the same
        // order.
        List<ImportDataEventArgs> results = view.importData(java.util.Arrays.asList(plain, initial));

        assertTrue(results.get(0).isCancel());
        assertEquals("系统中单据为非初始化单据，不允许引入", results.get(0).getCancelMessages().get(0));
        assertTrue(results.get(1).isCancel());
        // Both errors on row [1] (1-based) are joined into one cancel message, with the org error
        // before the quantity error.
        assertEquals("第[1]行分录供货库存组织,不在可选范围之内。第[1]行分录退料数量不能大于实发数量。",
                results.get(1).getCancelMessages().get(0));
        // The initial row was filled from the material even though its import was cancelled.
        // Material master, base unit, warehouse and issue mode all come across.
        DynamicObject imported = view.getModel().getEntryRowEntity("stockentry", 0);
        assertEquals(master.getPkValue(), imported.getDynamicObject("materielmasterid").getPkValue());
        assertEquals(unit.getPkValue(), imported.getDynamicObject("materialunitid").getPkValue());
        assertEquals(warehouse.getPkValue(), imported.getDynamicObject("warehouseid").getPkValue());
        assertEquals("A", imported.getString("issuemode"));
        assertEquals(0, dec(20).compareTo(imported.getBigDecimal("standqty")));
        assertEquals(0, dec(22).compareTo(imported.getBigDecimal("extraratioqty")));
        assertEquals(0, dec(3).compareTo(imported.getBigDecimal("outqty")));

        // An O1→O2 relation with view types 04 to 05 brings O2 into range for the supply org
        // check.
        saved("bos_orgrelation", "fromorg", org, "toorg", otherOrg, "fromviewtype", "04", "toviewtype", "05",
                "number", "Production_TO_Inventory_S");
        // The same row map is reused, with rejected now 1, which is not more than 3. With both
        // errors cleared, the import is no longer cancelled.
        row.put("rejectedqty", BigDecimal.ONE);
        assertFalse(view.importData(Collections.singletonList(initial)).get(0).isCancel());
    }
}
