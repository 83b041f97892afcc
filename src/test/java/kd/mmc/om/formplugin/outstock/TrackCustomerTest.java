/*
 * Tests the trackup_cus operation on om_mftstockplan outbound bills, where each outbound bill
 * built here has one billentry row with one billentry_lk link per om_mftstock source. The
 * operation runs once from an opened bill and once from a list with two bills selected. The list
 * it asks to show is reopened in the host, and its grid rows are counted.
 */
package kd.mmc.om.formplugin.outstock;

import static kd.mmc.om.TestData.row;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import kd.mmc.om.TestData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The trackup_cus operation shows the upstream bills of the current or the selected outbound bills. */
class TrackCustomerTest {

    /**
     * With no sources the entry keeps no links, which is the case that yields the no-upstream
     * message.
     */
    private static DynamicObject outbound(DynamicObject... sources) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("om_mftstockplan");
        DynamicObject entry = row(bill, "billentry");
        for (DynamicObject source : sources) {
            // A link records the source bill pk in sbillid and the pk of the source's first
            // stockentry row in sid.
            row(entry, "billentry_lk", "sbillid", source.getPkValue(),
                    "sid", source.getDynamicObjectCollection("stockentry").get(0).getPkValue());
        }
        return save(bill);
    }

    private static int shownCount(ListShowParameter list) {
        // Opens the list that the operation asked to show and returns how many rows its billlistap
        // grid loaded.
        return Host.openList(list, new ArrayList<>()).<BillList>getControl("billlistap").getData().size();
    }

    @Test
    void upstreamBills() {
        Host.reset();
        DynamicObject[] stocks = new DynamicObject[3];
        for (int i = 0; i < stocks.length; i++) {
            stocks[i] = BusinessDataServiceHelper.newDynamicObject("om_mftstock");
            row(stocks[i], "stockentry");
            save(stocks[i]);
        }
        BillView view = Host.openBill("om_mftstockplan", outbound(stocks[0]).getPkValue());
        view.invokeOperation("trackup_cus");
        ListShowParameter list = (ListShowParameter) view.getShownForm();
        assertEquals("om_mftstock", list.getBillFormId());
        assertEquals(1, shownCount(list));

        view = Host.openBill("om_mftstockplan", outbound().getPkValue());
        view.invokeOperation("trackup_cus");
        assertNull(view.getShownForm());
        assertEquals("没有上游单据。", view.getMessages().get(0).text);

        ListView bills = Host.openList("om_mftstockplan");
        // The two selected bills link stocks[0], stocks[1] and stocks[0] again. The list holds 2
        // rows, so a source reached twice shows once.
        bills.selectListRows(new ListSelectedRow(outbound(stocks[0]).getPkValue()),
                new ListSelectedRow(outbound(stocks[1], stocks[0]).getPkValue()));
        bills.invokeOperation("trackup_cus");
        assertEquals(2, shownCount((ListShowParameter) bills.getShownForm()));
    }
}
