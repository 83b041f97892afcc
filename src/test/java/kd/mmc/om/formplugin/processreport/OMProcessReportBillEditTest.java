/*
 * Tests the process report bill form through the host harness. Each test starts from a reset host,
 * a lot-enabled material master with lot-enabled inventory info, and an unsaved report of two
 * summary rows with batches B1 and B2. Tests add rows to the first summary row and then call open,
 * which saves the report and opens its view. They then change values through the model, click
 * lookups and run operations, checking field values, enabled states, lookup filters and messages.
 */
package kd.mmc.om.formplugin.processreport;

import static kd.mmc.om.TestData.row;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class OMProcessReportBillEditTest {
    /**
     * Unsaved until open runs; rows added after open do not reach the stored bill.
     */
    private DynamicObject report;
    /**
     * The first summary row, kept so tests can add child rows to it before open.
     */
    private DynamicObject sum;

    /** A report of two summary rows; the first has a lot-managed material row and an other-product row. */
    @BeforeEach
    void report() {
        Host.reset();
        DynamicObject master = saved("bd_material", "enablelot", true);
        saved("bd_materialinventoryinfo", "masterid", master, "enablelot", true);
        report = BusinessDataServiceHelper.newDynamicObject("om_processreport");
        report.set("billno", "PR-1");
        sum = row(report, "sumentry", "batchno", "B1", "totalcompletqty", BigDecimal.ONE);
        row(report, "sumentry", "batchno", "B2");
        // material3 points at a material whose master has lot-enabled inventory info, which is
        // what enables batchno3 in the warehouse test.
        row(sum, "subentryentity1", "material3", saved("bd_material", "masterid", master));
        row(sum, "otherproductentity");
    }

    private BillView open() {
        return Host.openBill("om_processreport", save(report).getPkValue());
    }

    /** The first row shows in the header, header edits go back, other edits rerun the formulas. */
    @Test
    void headerAndFormulas() {
        // Activity row 1's formula takes the summary row's totalcompletqty times 1.5, rounded to
        // one decimal.
        row(sum, "repsubentryentity", "actstandardformula",
            saved("mpdm_activityformula", "formula", "ROUND(om_processreport.sumentry.totalcompletqty * 1.5, 1)"));
        // Activity row 2's formula is incomplete, so running it fails.
        row(sum, "repsubentryentity", "actstandardformula", saved("mpdm_activityformula", "formula", "2 *"));
        BillView view = open();
        // The header field entrybatchno mirrors the first summary row's batchno, and writing it
        // goes back to that row.
        assertEquals("B1", view.getModel().getValue("entrybatchno"));
        view.getModel().setValue("entrybatchno", "B9");
        assertEquals("B9", view.getModel().getValue("batchno", 0));

        view.getModel().setValue("totalcompletqty", new BigDecimal(3), 0);
        // Setting the quantity to 3 reruns the formulas: 3 × 1.5 = 4.5, already one decimal, lands
        // in repactualqty of row 0.
        assertEquals(new BigDecimal("4.5"), view.getModel().getValue("repactualqty", 0));
        // The failing formula gives only a tip naming activity row [2]; the first row's result
        // above still stands.
        assertEquals("tip: 活动第[2]行活动公式执行失败,请检查公式语法是否正确", view.getMessages().get(0).toString());
    }

    /** Positions follow the warehouse's locations, an org change clears the warehouse, batch follows the lot setting. */
    @Test
    void warehousePositionAndBatch() {
        DynamicObject withLocations = saved("bd_warehouse", "isopenlocation", true);
        DynamicObject plain = saved("bd_warehouse", "isopenlocation", false);
        BillView view = open();
        assertTrue(view.isEnabled("batchno3", 0));
        view.getModel().setValue("warehouse3", withLocations, 0);
        assertTrue(view.isEnabled("position3", 0));
        view.getModel().setValue("position3", saved("bd_location", "number", "L1"), 0);
        view.getModel().setValue("warehouse3", plain, 0);
        // Switching to a warehouse without locations disables the position and clears the value
        // set above; column 2 follows the same rule.
        assertFalse(view.isEnabled("position3", 0));
        assertNull(view.getModel().getValue("position3", 0));
        view.getModel().setValue("warehouse2", withLocations, 0);
        assertTrue(view.isEnabled("position2", 0));

        view.getModel().setValue("inwarehouseorg3", saved("bos_org", "number", "O1"), 0);
        view.getModel().setValue("warehouse3", withLocations, 0);
        view.getModel().setValue("inwarehouseorg3", saved("bos_org", "number", "O2"), 0);
        // Changing the inbound org after a warehouse was picked clears that warehouse.
        assertNull(view.getModel().getValue("warehouse3", 0));
    }

    /** Settlement and inbound orgs by org relations, warehouses of the inbound org, positions of the warehouse. */
    @Test
    void lookupFilters() {
        DynamicObject mft = saved("bos_org", "number", "MFT");
        DynamicObject acct = saved("bos_org", "number", "ACCT");
        DynamicObject inv = saved("bos_org", "number", "INV");
        // These relations from ACCT to MFT and to INV, with the view types given, are what the org
        // lookups below are built from.
        saved("bos_orgrelation", "fromorg", acct, "fromviewtype", "10", "toorg", mft, "toviewtype", "04");
        saved("bos_orgrelation", "fromorg", acct, "fromviewtype", "10", "toorg", inv, "toviewtype", "05");
        DynamicObject location = saved("bd_location", "number", "L1");
        DynamicObject warehouse = saved("bd_warehouse", "createorg", inv, "isopenlocation", true);
        row(warehouse, "entryentity", "location", location);
        save(warehouse);
        report.set("org", mft);
        BillView view = open();
        // With no inbound org, the warehouse lookup does not open at all and a tip asks for the
        // org first.
        assertNull(view.clickF7("warehouse3", 0));
        assertEquals("tip: 请先录入入库组织", view.getMessages().get(0).toString());

        // For report org MFT, the inbound org lookup is filtered by id to ACCT and INV.
        assertEquals("[id in [" + acct.getPkValue() + ", " + inv.getPkValue() + "]]",
            view.clickF7("inwarehouseorg2", 0).getListFilterParameter().getQFilters().toString());
        view.selectRows("subentryentity1", 0);
        view.getModel().setValue("ownertype3", "bos_org", 0);
        view.getModel().setValue("inwarehouseorg3", inv, 0);
        // With owner type bos_org and inbound org INV, the consigner lookup keeps only ACCT.
        assertEquals("[id in [" + acct.getPkValue() + "]]",
            view.clickF7("inwarconsigner3", 0).getListFilterParameter().getQFilters().toString());
        // The warehouse lookup keeps only warehouses created by the inbound org INV.
        assertEquals("[id in [" + warehouse.getPkValue() + "]]",
            view.clickF7("warehouse3", 0).getListFilterParameter().getQFilters().toString());
        view.getModel().setValue("warehouse3", warehouse, 0);
        // The position lookup keeps only the locations listed on the chosen warehouse's rows.
        assertEquals("[id in [" + location.getPkValue() + "]]",
            view.clickF7("position3", 0).getListFilterParameter().getQFilters().toString());
    }

    /** Save reports a missing batch; next entry reloads the header; audit refreshes; closing skips the change check. */
    @Test
    void operationsAndClose() {
        BillView view = open();
        // Save returns false and leaves an error message that starts with the bill number.
        assertFalse(view.invokeOperation("save"));
        assertEquals("error: PR-1: 请填写 汇总第[1]行: 批号", view.getMessages().get(0).toString());
        view.invokeOperation("nextentry");
        assertEquals("B2", view.getModel().getValue("entrybatchno"));
        DynamicObject before = view.getModel().getDataEntity();
        view.invokeOperation("audit");
        // After audit the model holds a different data entity object, with billstatus C.
        assertNotSame(before, view.getModel().getDataEntity());
        assertEquals("C", view.getModel().getValue("billstatus"));
        assertFalse(view.userClose().isCheckDataChange());
    }
}
