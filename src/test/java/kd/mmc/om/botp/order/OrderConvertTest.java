/*
 * Each test saves base data and one outsourcing order through the platform helpers, pushes with
 * ConvertServiceHelper, and checks the pushed bills' rows, links and defaults. setUp runs
 * Host.reset and rebuilds everything, so tests share no data. row(index) picks an entry of the
 * order by index, or the whole bill for -1. sourceRows reads each target row's first link row to
 * show which source entry it came from.
 */
package kd.mmc.om.botp.order;

import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Pushes from outsourcing orders (and to them) through the conversion rules' plug-ins. */
class OrderConvertTest {
    /**
     * After setUp it has three rows: index 0 a top row, index 1 its child, and index 2 a second
     * top row; each row has qty 2, producttype C and bizstatus A.
     */
    private DynamicObject order;
    private DynamicObject supplier;
    /**
     * Rate 13, reachable only through the master of the child row's material.
     */
    private DynamicObject rateOfMaterial;
    /**
     * Rate 6 from the supplier on every row, the expected fallback when the material has no master
     * rate.
     */
    private DynamicObject rateOfSupplier;

    /** An audited order with a top row, its child and a second top row; only the child's material has a master tax rate. */
    @BeforeEach
    void setUp() {
        // Drops the data saved by earlier tests.
        Host.reset();
        rateOfMaterial = saved("bd_taxrate", "number", "T13", "taxrate", new BigDecimal("13"));
        rateOfSupplier = saved("bd_taxrate", "number", "T6", "taxrate", new BigDecimal("6"));
        supplier = saved("bd_supplier", "number", "S1", "taxrate", rateOfSupplier);
        DynamicObject master = saved("bd_materialmaster", "number", "M1", "taxrate", rateOfMaterial);
        DynamicObject withMaster = saved("bd_material", "number", "M1", "masterid", master);
        DynamicObject plain = saved("bd_material", "number", "M2");
        order = BusinessDataServiceHelper.newDynamicObject("om_mftorder");
        order.set("billno", "OM-1");
        order.set("billstatus", "C");
        DynamicObjectCollection rows = order.getDynamicObjectCollection("treeentryentity");
        // The order of this list fixes the rows: only index 1 gets the material that has a master.
        for (DynamicObject material : Arrays.asList(plain, withMaster, plain)) {
            DynamicObject row = rows.addNew();
            row.set("material", material);
            row.set("supplier", supplier);
            row.set("qty", new BigDecimal("2"));
            row.set("producttype", "C");
            row.set("bizstatus", "A");
        }
        // The first save gives the rows primary keys; the child's pid can only be taken from the
        // top row's key after that, hence the second save.
        SaveServiceHelper.save(new DynamicObject[] {order});
        rows.get(1).set("pid", rows.get(0).getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {order});
    }

    private ListSelectedRow row(int index) {
        ListSelectedRow selected = new ListSelectedRow(order.getPkValue());
        // A negative index leaves the entry key unset, which selects the whole bill.
        if (index >= 0) {
            selected.setEntryPrimaryKeyValue(order.getDynamicObjectCollection("treeentryentity").get(index).getPkValue());
        }
        return selected;
    }

    private List<Object> sourceRows(DynamicObject target) {
        // One value per target row, in row order: the sid of its first link row, which is the
        // source entry id.
        return target.getDynamicObjectCollection("billentry").stream()
                .map(r -> r.getDynamicObjectCollection("billentry_lk").get(0).get("sid")).collect(Collectors.toList());
    }

    private Object entryId(int index) {
        return order.getDynamicObjectCollection("treeentryentity").get(index).getPkValue();
    }

    /**
     * A push from one entry row also takes the rows related to it, as the asserts below show.
     */
    @Test
    void selectedEntryBringsItsParentAndSelectedBillAllItsEntries() {
        // Selecting only the child gives one purchase order holding both the top row and the
        // child, parent first.
        List<DynamicObject> fromChild = ConvertServiceHelper.push("om_mftorder", "pm_purorderbill",
                Collections.singletonList(row(1)));
        assertEquals(1, fromChild.size());
        assertEquals(Arrays.asList(entryId(0), entryId(1)), sourceRows(fromChild.get(0)));
        // Selecting the top row brings its child too, but not the second top row at index 2.
        DynamicObject fromTop = ConvertServiceHelper.push("om_mftorder", "pm_purapplybill",
                Collections.singletonList(row(0))).get(0);
        assertEquals(Arrays.asList(entryId(0), entryId(1)), sourceRows(fromTop));
        // Selecting the bill takes all three rows in their order.
        DynamicObject fromBill = ConvertServiceHelper.push("om_mftorder", "pm_purorderbill",
                Collections.singletonList(row(-1))).get(0);
        assertEquals(Arrays.asList(entryId(0), entryId(1), entryId(2)), sourceRows(fromBill));
    }

    @Test
    void purchaseOrderTakesMaterialTaxRateElseSupplierAndItsDefaults() {
        // Row 0 has the plain material and falls back to the supplier's 6; row 1's material master
        // carries 13, which takes precedence over the supplier.
        DynamicObject purOrder = ConvertServiceHelper.push("om_mftorder", "pm_purorderbill",
                Collections.singletonList(row(-1))).get(0);
        DynamicObjectCollection rows = purOrder.getDynamicObjectCollection("billentry");
        assertEquals(rateOfSupplier.getPkValue(), rows.get(0).getDynamicObject("taxrateid").getPkValue());
        assertEquals(rateOfMaterial.getPkValue(), rows.get(1).getDynamicObject("taxrateid").getPkValue());
        // compareTo ignores scale, so 13 and 13.00 both pass.
        assertEquals(0, new BigDecimal("13").compareTo(rows.get(1).getBigDecimal("taxrate")));
        // The purchase row keeps the id of the order row it came from.
        assertEquals(entryId(1), rows.get(1).get("mftorderentryid"));
        // Defaults of a pushed purchase order: status A, no bill number yet, and a business time
        // set.
        assertEquals("A", purOrder.getString("billstatus"));
        assertNull(purOrder.get("billno"));
        assertNotNull(purOrder.get("biztime"));
    }

    @Test
    void purchaseRequestTakesEachRowsSupplierRate() {
        // Row 2 gets its own supplier with rate 3, to show that each row reads its own supplier
        // and not the first row's.
        DynamicObject rate3 = saved("bd_taxrate", "number", "T3", "taxrate", new BigDecimal("3"));
        order.getDynamicObjectCollection("treeentryentity").get(2).set("supplier", saved("bd_supplier", "taxrate", rate3));
        SaveServiceHelper.save(new DynamicObject[] {order});
        DynamicObject apply = ConvertServiceHelper.push("om_mftorder", "pm_purapplybill",
                Collections.singletonList(row(-1))).get(0);
        DynamicObjectCollection rows = apply.getDynamicObjectCollection("billentry");
        // Expected rates by row: 6 from the supplier, 13 from the material master, 3 from row 2's
        // supplier.
        assertEquals(rateOfSupplier.getPkValue(), rows.get(0).getDynamicObject("taxrateid").getPkValue());
        assertEquals(rateOfMaterial.getPkValue(), rows.get(1).getDynamicObject("taxrateid").getPkValue());
        assertEquals(rate3.getPkValue(), rows.get(2).getDynamicObject("taxrateid").getPkValue());
        assertEquals("A", apply.getString("billstatus"));
    }

    @Test
    void applyQtyIsTheQtyConvertedToThePurchaseUnit() {
        // One dozen converts to 12 pieces: numerator 12 over denominator 1.
        DynamicObject piece = saved("bd_measureunits", "number", "PCS");
        DynamicObject dozen = saved("bd_measureunits", "number", "DZ");
        saved("bd_measureunitconv", "srcunit", dozen, "desunit", piece, "numerator", new BigDecimal("12"),
                "denominator", BigDecimal.ONE);
        DynamicObject material = order.getDynamicObjectCollection("treeentryentity").get(2).getDynamicObject("material");
        // Row 2's material buys in pieces while the row itself is kept in dozens with qty 2.
        material.set("purchaseunit", piece);
        SaveServiceHelper.save(new DynamicObject[] {material});
        order.getDynamicObjectCollection("treeentryentity").get(2).set("unit", dozen);
        SaveServiceHelper.save(new DynamicObject[] {order});
        DynamicObject row = ConvertServiceHelper.push("om_mftorder", "pm_purapplybill",
                Collections.singletonList(row(2))).get(0).getDynamicObjectCollection("billentry").get(0);
        // The pushed row switches to the purchase unit: 2 dozen become 24 pieces in both qty and
        // applyqty.
        assertEquals(piece.getPkValue(), row.getDynamicObject("unit").getPkValue());
        assertEquals(0, new BigDecimal("24").compareTo(row.getBigDecimal("qty")));
        assertEquals(0, new BigDecimal("24").compareTo(row.getBigDecimal("applyqty")));

        // Kilograms have no conversion to pieces, so the pushed row keeps kg and applyqty stays at
        // 2.
        DynamicObject kg = saved("bd_measureunits", "number", "KG");
        order.getDynamicObjectCollection("treeentryentity").get(2).set("unit", kg);
        SaveServiceHelper.save(new DynamicObject[] {order});
        row = ConvertServiceHelper.push("om_mftorder", "pm_purapplybill",
                Collections.singletonList(row(2))).get(0).getDynamicObjectCollection("billentry").get(0);
        assertEquals(kg.getPkValue(), row.getDynamicObject("unit").getPkValue());
        assertEquals(0, new BigDecimal("2").compareTo(row.getBigDecimal("applyqty")));
    }

    /**
     * Operation plans come only from rows that qualify, and a second push is refused.
     */
    @Test
    void operationPlansOnePerEntryOfMainProductsNotYetPushed() {
        // A route with two steps, numbered 10 and 20.
        DynamicObject route = BusinessDataServiceHelper.newDynamicObject("pdm_route");
        route.getDynamicObjectCollection("processentry").addNew().set("oprno", "10");
        route.getDynamicObjectCollection("processentry").addNew().set("oprno", "20");
        SaveServiceHelper.save(new DynamicObject[] {route});
        order.set("transactiontype", saved("mpdm_transactproduct", "isprocedure", true));
        DynamicObjectCollection rows = order.getDynamicObjectCollection("treeentryentity");
        // Row 0 becomes producttype A while rows 1 and 2 stay C; only row 2 gets the route.
        rows.get(0).set("producttype", "A");
        rows.get(2).set("processroute", route);
        SaveServiceHelper.save(new DynamicObject[] {order});

        List<Long> planIds = ConvertServiceHelper.pushAndSave("om_mftorder", "om_mfttechnics",
                Collections.singletonList(row(-1)));
        // Two plans from three rows, so row 0 gets none; the second id is row 2's plan, the one
        // with the route.
        assertEquals(2, planIds.size());
        DynamicObject plan = BusinessDataServiceHelper.loadSingle(planIds.get(1), "om_mfttechnics");
        assertEquals(order.getPkValue(), plan.get("manufactureorderid"));
        assertEquals(entryId(2), plan.get("manufactureentryid"));
        DynamicObjectCollection operations = plan.getDynamicObjectCollection("oprentryentity");
        // Operations follow the route's order, and each takes the row's qty 2, as
        // OrderConvertHelper fills them.
        assertEquals(Arrays.asList("10", "20"), operations.stream().map(o -> o.getString("oprno")).collect(Collectors.toList()));
        assertEquals(0, new BigDecimal("2").compareTo(operations.get(1).getBigDecimal("oprqty")));
        // The plan's bill status is left empty.
        assertEquals("", plan.getString("billstatus"));
        // Pushing the same order again fails with a KDBizException carrying exactly this message.
        assertEquals("已产生\"工序计划\"", assertThrows(KDBizException.class, () -> ConvertServiceHelper.push("om_mftorder",
                "om_mfttechnics", Collections.singletonList(row(-1)))).getMessage());
    }

    @Test
    void ordersFromPurchaseRequestsGetTheOrderDefaults() {
        // A request with two rows: one with qty 5 and one with producttype B, all other fields
        // empty.
        DynamicObject request = BusinessDataServiceHelper.newDynamicObject("pm_purapplybill");
        request.set("billno", "PR-1");
        request.getDynamicObjectCollection("billentry").addNew().set("qty", new BigDecimal("5"));
        request.getDynamicObjectCollection("billentry").addNew().set("producttype", "B");
        SaveServiceHelper.save(new DynamicObject[] {request});
        DynamicObject newOrder = ConvertServiceHelper.push("pm_purapplybill", "om_mftorder",
                Collections.singletonList(new ListSelectedRow(request.getPkValue()))).get(0);
        // The new order gets status A, an empty bill number and a business date.
        assertEquals("A", newOrder.getString("billstatus"));
        assertEquals("", newOrder.getString("billno"));
        assertNotNull(newOrder.getDate("bizdate"));
        DynamicObjectCollection rows = newOrder.getDynamicObjectCollection("treeentryentity");
        // The empty row gets bizstatus A, planstatus A and producttype C; the row with B keeps it,
        // and qty 5 carries over.
        assertEquals(Arrays.asList("A", "A", "C"), Arrays.asList(rows.get(0).getString("bizstatus"),
                rows.get(0).getString("planstatus"), rows.get(0).getString("producttype")));
        assertEquals("B", rows.get(1).getString("producttype"));
        assertEquals(0, new BigDecimal("5").compareTo(rows.get(0).getBigDecimal("qty")));
    }
}
