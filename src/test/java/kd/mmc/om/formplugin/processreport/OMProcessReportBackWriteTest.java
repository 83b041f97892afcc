/*
 * Tests the report's write-back on a single fixture: an order with one tree entry, a plan of that
 * order with transaction type deduction B and one operation row, and a second plan with deduction
 * A. It adds a stock bill on the order entry with one material row and a report whose middle
 * summary row links them all. The report is driven through save, audit, unaudit and delete in that
 * order. After each step the order, plan and stock rows are reloaded from storage and compared
 * with expected figures, so each step starts from the state the one before left.
 */
package kd.mmc.om.formplugin.processreport;

import static kd.mmc.om.TestData.row;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static kd.mmc.om.TestData.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Audit, unaudit, save and delete of a report write back to the order, the plan and the stock bill. */
class OMProcessReportBackWriteTest {

    /**
     * Reloads the bill by pk and returns the first row of the named entry, so checks see what was
     * stored rather than the objects built in the test.
     */
    private static DynamicObject first(String entity, Object pk, String entry) {
        return BusinessDataServiceHelper.loadSingle(pk, entity).getDynamicObjectCollection(entry).get(0);
    }

    /**
     * Compares with compareTo, so a scale difference such as 3 against 3.00 still passes; the
     * field name becomes the failure message.
     */
    private static void assertQty(int expected, DynamicObject row, String field) {
        assertEquals(0, new BigDecimal(expected).compareTo(row.getBigDecimal(field)), field);
    }

    @Test
    void quantitiesStatusAndTimesFollowTheReport() {
        Host.reset();
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("om_mftorder");
        DynamicObject orderEntry = row(order, "treeentryentity");
        save(order);
        long orderEntryId = orderEntry.getLong("id");
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("om_mfttechnics");
        set(plan, "manufactureorderid", order.getPkValue(), "transactiontype",
            saved("mpdm_transactproduct", "deduction", "B"));
        row(plan, "oprentryentity", "oprqty", BigDecimal.TEN, "oprtotalqualifiedqty", new BigDecimal(6),
            "oprtotalreceiveqty", new BigDecimal(4), "oprstatus", "D");
        long oprEntryId = save(plan).getDynamicObjectCollection("oprentryentity").get(0).getLong("id");
        DynamicObject keptPlan = set(BusinessDataServiceHelper.newDynamicObject("om_mfttechnics"), "transactiontype",
            saved("mpdm_transactproduct", "deduction", "A"));
        row(keptPlan, "oprentryentity");
        long keptOprEntryId = save(keptPlan).getDynamicObjectCollection("oprentryentity").get(0).getLong("id");
        // An entity reference carrying only the saved order entry id; the stock bill and every
        // summary row point at the entry through it.
        DynamicObject orderEntryRef = set(BusinessDataServiceHelper.newDynamicObject("om_mftorderentry"), "id", orderEntryId);
        DynamicObject stock = BusinessDataServiceHelper.newDynamicObject("om_mftstock");
        set(stock, "orderid", order.getPkValue(), "orderentryid", orderEntryRef);
        // Issued 100, rejected 5, fed 10, usage ratio 2/1, with used and in-process quantities
        // starting at zero.
        row(stock, "stockentry", "actissueqty", new BigDecimal(100), "rejectedqty", new BigDecimal(5), "feedingqty",
            BigDecimal.TEN, "iscannegative", false, "qtynumerator", new BigDecimal(2), "qtydenominator", BigDecimal.ONE,
            "useqty", BigDecimal.ZERO, "wipqty", BigDecimal.ZERO);
        Object stockId = save(stock).getPkValue();

        Date begin = new Date(1000L);
        Date finish = new Date(2000L);
        DynamicObject report = BusinessDataServiceHelper.newDynamicObject("om_processreport");
        report.set("billno", "PR-1");
        // summary row 1 on a non-deducting plan leaves row 2's stock pass running
        row(report, "sumentry", "oprentryid", keptOprEntryId, "manufactureentryid", orderEntryRef);
        DynamicObject sum = row(report, "sumentry", "oprentryid", oprEntryId, "manufactureentryid", orderEntryRef,
            "confirmoprstatus", "10070");
        row(sum, "sumentry_lk", "sbillid", order.getPkValue(), "sid", orderEntryId);
        row(sum, "repsubentryentity", "repactualbegintime", begin, "repactualfinishtime", finish);
        // Only this other-product row names the order and its entry. The row after it has no
        // source, and the expected figures count only this one.
        row(sum, "otherproductentity", "srcorderid2", order.getPkValue(), "srcorderentryid2", orderEntryId,
            "completqty2", new BigDecimal(4), "qualifyqty2", new BigDecimal(3), "workwasteqty2", BigDecimal.ONE);
        row(sum, "otherproductentity", "completqty2", BigDecimal.ONE, "qualifyqty2", BigDecimal.ONE);
        // a summary row without an operation is passed over
        row(report, "sumentry", "manufactureentryid", orderEntryRef);
        BillView view = Host.openBill("om_processreport", save(report).getPkValue());

        view.invokeOperation("save");
        // Save alone writes rptqty 4, the completed quantity of the linked other-product row; the
        // unlinked row's 1 is not added.
        assertQty(4, first("om_mftorder", order.getPkValue(), "treeentryentity"), "rptqty");

        view.invokeOperation("audit");
        DynamicObject orderRow = first("om_mftorder", order.getPkValue(), "treeentryentity");
        assertQty(3, orderRow, "qualifiedqty");
        assertQty(1, orderRow, "workwasteqty");
        assertQty(4, orderRow, "reportqty");
        DynamicObject oprRow = first("om_mfttechnics", plan.getPkValue(), "oprentryentity");
        // Audit moves the operation status from D to F and copies the begin and finish times from
        // the summary's rep sub-entry.
        assertEquals("F", oprRow.getString("oprstatus"));
        assertEquals(begin, oprRow.getDate("actualbegintime"));
        assertEquals(finish, oprRow.getDate("actualcompletiontime"));
        DynamicObject stockRow = first("om_mftstock", stockId, "stockentry");
        // The figures match 4 completed × 2/1 = 8 used, and 100 issued − 5 rejected + 10 fed − 8
        // used = 97 still in process.
        assertQty(8, stockRow, "useqty");
        assertQty(97, stockRow, "wipqty");

        view.invokeOperation("unaudit");
        orderRow = first("om_mftorder", order.getPkValue(), "treeentryentity");
        assertQty(0, orderRow, "qualifiedqty");
        assertQty(0, orderRow, "reportqty");
        oprRow = first("om_mfttechnics", plan.getPkValue(), "oprentryentity");
        assertEquals("E", oprRow.getString("oprstatus"));
        assertNull(oprRow.getDate("actualcompletiontime"));
        stockRow = first("om_mftstock", stockId, "stockentry");
        assertQty(0, stockRow, "useqty");
        // Unaudit takes the use back out: used returns to 0 and in process to 100 − 5 + 10 = 105.
        // The operation status drops to E and the completion time is cleared.
        assertQty(105, stockRow, "wipqty");

        view.invokeOperation("delete");
        // Delete clears the rptqty that save wrote and removes the report itself.
        assertQty(0, first("om_mftorder", order.getPkValue(), "treeentryentity"), "rptqty");
        assertNull(BusinessDataServiceHelper.loadSingle(report.getPkValue(), "om_processreport"));
    }
}
