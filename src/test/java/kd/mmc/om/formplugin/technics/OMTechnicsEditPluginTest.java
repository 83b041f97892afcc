/*
 * Tests the om_mfttechnics bill and list. Before each test the host is reset and units box and pcs
 * are saved, with a conversion from box to pcs of numerator 2 over denominator 1, so one box is
 * two pieces. The tests cover three things: edits in the panel that recompute the clicked row's
 * cumulative quantities, import that is refused for non-initial plans, and the buttons that open
 * the plan's order and stock bills.
 */
package kd.mmc.om.formplugin.technics;

import static kd.mmc.om.TestData.row;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class OMTechnicsEditPluginTest {
    private DynamicObject box;
    private DynamicObject piece;

    @BeforeEach
    void units() {
        // Runs before each test, so every test sees the same three unit records.
        Host.reset();
        box = saved("bd_measureunits", "number", "box");
        piece = saved("bd_measureunits", "number", "pcs");
        // 2 over 1 means one box equals 2 pcs, which is why every expected base quantity below is
        // double its box quantity.
        saved("bd_measureunitconv", "srcunit", box, "desunit", piece, "numerator", new BigDecimal(2),
            "denominator", BigDecimal.ONE);
    }

    /**
     * Reads a field of the first oprentryentity row; it throws if the plan has no rows.
     */
    private static BigDecimal entry(DynamicObject plan, String field) {
        return plan.getDynamicObjectCollection("oprentryentity").get(0).getBigDecimal(field);
    }

    /** On an initial plan the panel's cumulative quantities recompute the clicked row. */
    @Test
    void panelEditRecomputesSelectedRow() {
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("om_mfttechnics");
        // The plan must be initial; the import test shows that non-initial plans are refused.
        plan.set("isinitbill", true);
        row(plan, "oprentryentity", "oprunit", box, "baseunit", piece);
        // The second row, index 1, has qualified 5, waste 1 and material 2, and it is the row the
        // panel edits.
        row(plan, "oprentryentity", "oprunit", box, "baseunit", piece, "oprtotalqualifiedqty", new BigDecimal(5),
            "oprtotalwasteqty", BigDecimal.ONE, "oprtotalmaterialqty", new BigDecimal(2));
        BillView view = Host.openBill("om_mfttechnics", save(plan).getPkValue());
        // Clicking row 1 makes the panel work on that row rather than on row 0.
        view.clickRow("oprentryentity", 1);
        view.getModel().setValue("oprtotalinqty1", new BigDecimal(4));

        // The expected figures fit report = qualified + junk and junk = waste + material. Here
        // junk is 1 + 2 = 3 and report is 5 + 3 = 8, and in base units they become 6 and 16 at 2
        // pcs per box. The in quantity of 4 boxes gives a base of 8.
        DynamicObject row = view.getModel().getEntryRowEntity("oprentryentity", 1);
        assertEquals(0, new BigDecimal(8).compareTo(row.getBigDecimal("oprtotalinbaseqty")));
        assertEquals(0, new BigDecimal(8).compareTo(row.getBigDecimal("oprtotalreportqty")));
        assertEquals(0, new BigDecimal(3).compareTo(row.getBigDecimal("oprtotaljunkqty")));
        assertEquals(0, new BigDecimal(16).compareTo(row.getBigDecimal("oprtotalreportbaseqty")));
        assertEquals(0, new BigDecimal(6).compareTo(row.getBigDecimal("oprtotaljunkbaseqty")));
        // The panel's pushreportqty1 field shows the same recomputed report quantity of 8.
        assertEquals(0, new BigDecimal(8).compareTo((BigDecimal) view.getModel().getValue("pushreportqty1")));
        // Row 0 was not clicked, so its report quantity stays zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(entry(view.getModel().getDataEntity(), "oprtotalreportqty")));
    }

    /** Import into a non-initial plan is refused; an initial plan's rows are recomputed. */
    @Test
    void importRecomputesRowsOfInitialPlansOnly() {
        // One entry row in box/pcs with qualified 5 and waste 1 and no material quantity.
        Map<String, Object> opr = new HashMap<>();
        opr.put("oprtotalqualifiedqty", new BigDecimal(5));
        opr.put("oprtotalwasteqty", BigDecimal.ONE);
        opr.put("oprunit", box.getPkValue());
        opr.put("baseunit", piece.getPkValue());
        Map<String, Object> refused = new HashMap<>();
        refused.put("isinitbill", false);
        Map<String, Object> initial = new HashMap<>();
        initial.put("isinitbill", true);
        initial.put("oprentryentity", Collections.singletonList(opr));
        // Imports two bills, the non-initial one first and then the initial one with a single row;
        // one event comes back per bill, in the same order.
        List<ImportDataEventArgs> events = Host.openBill("om_mfttechnics").importData(Arrays.asList(refused, initial));

        // The first import is cancelled with the message that non-initial bills may not be
        // imported.
        assertTrue(events.get(0).isCancel());
        assertEquals("系统中单据为非初始化单据，不允许引入", events.get(0).getCancelMessages().get(0));
        // Only the initial plan is saved, so loading with no filter finds exactly one plan.
        DynamicObject plan = BusinessDataServiceHelper.load("om_mfttechnics", "id", null)[0];
        assertEquals(1, BusinessDataServiceHelper.load("om_mfttechnics", "id", null).length);
        // Report is 5 + 1 = 6, which is 12 pcs in base units, and junk is the waste of 1 because
        // there is no material quantity.
        assertEquals(0, new BigDecimal(6).compareTo(entry(plan, "oprtotalreportqty")));
        assertEquals(0, new BigDecimal(12).compareTo(entry(plan, "oprtotalreportbaseqty")));
        assertEquals(0, BigDecimal.ONE.compareTo(entry(plan, "oprtotaljunkqty")));
    }

    /** Both plug-ins open the plan's order and its stock bills; closing skips the no-field check. */
    @Test
    void openOrderAndStockBills() {
        // The plan points to manufacture order 42, and both view buttons use that id.
        Object planId = saved("om_mfttechnics", "manufactureorderid", 42L).getPkValue();
        BillView bill = Host.openBill("om_mfttechnics", planId);
        bill.clickItem("vieworder");
        BillShowParameter order = (BillShowParameter) bill.getShownForm();
        assertEquals("om_mftorder", order.getFormId());
        assertEquals(42L, order.getPkId());
        assertEquals("委外工单", order.getCaption());
        // Closing the bill as a user skips the check for fields with no value.
        assertTrue(bill.userClose().isSkipNoField());

        ListView list = Host.openList("om_mfttechnics");
        // On the list, the buttons act on the selected plan rows and use their order id.
        list.selectListRows(new ListSelectedRow(planId));
        list.clickItem("viewstock");
        ListShowParameter stock = (ListShowParameter) list.getShownForm();
        assertEquals("om_mftstock", stock.getBillFormId());
        // The stock list is filtered to orderid = 42.
        assertEquals("orderid = 42", stock.getListFilterParameter().getQFilters().get(0).toString());
        list.clickItem("vieworder");
        assertEquals("委外工单", list.getShownForm().getCaption());
    }
}
