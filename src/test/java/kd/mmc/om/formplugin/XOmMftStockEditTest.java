/*
 * Tests for the head of "om_xmftstock". The default transaction type comes from
 * "mpdm_transactproduct" and follows the bill's org. The head supplier is derived from the
 * suppliers on the rows' order entries. Changing the head supplier asks for confirmation and, if
 * accepted, removes every row. pk() reads a head reference field's pk.
 */
package kd.mmc.om.formplugin;

import static kd.mmc.om.TestData.row;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.mmc.om.TestData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Default transaction type, header supplier from the rows' orders, supplier switch confirm. */
class XOmMftStockEditTest {

    /**
     * Returns null for an empty field, so a blank supplier can be checked with assertNull.
     */
    private static Object pk(BillView view, String key) {
        DynamicObject value = (DynamicObject) view.getModel().getValue(key);
        return value == null ? null : value.getPkValue();
    }

    @Test
    void transactionTypeSupplierAndSwitch() {
        Host.reset();
        DynamicObject org = saved("bos_org", "number", "O1");
        // T1 is created by the bill's org. T2 has the same flags but another creating org, so only
        // T1 is expected as the default.
        DynamicObject type = saved("mpdm_transactproduct", "number", "T1", "isfault", true, "createorg", org,
                "pomorom", "O", "status", "C", "enable", true, "isstockchange", true);
        saved("mpdm_transactproduct", "number", "T2", "isfault", true, "createorg", saved("bos_org"),
                "pomorom", "O", "status", "C", "enable", true, "isstockchange", true);
        BillView view = Host.openBill("om_xmftstock", TestData.set(
                BusinessDataServiceHelper.newDynamicObject("om_xmftstock"), "org", org));
        assertEquals(type.getPkValue(), pk(view, "transactiontypeid"));

        DynamicObject s1 = saved("bd_supplier", "number", "S1");
        DynamicObject s2 = saved("bd_supplier", "number", "S2");
        DynamicObject audited = BusinessDataServiceHelper.newDynamicObject("om_xmftstock");
        // An audited bill whose two rows both come from supplier S1. The head supplier shows S1.
        audited.set("billstatus", "C");
        row(audited, "stockentry", "entryorderentryid", saved("om_mftorderentry", "supplier", s1));
        row(audited, "stockentry", "entryorderentryid", saved("om_mftorderentry", "supplier", s1));
        assertEquals(s1.getPkValue(), pk(Host.openBill("om_xmftstock", save(audited).getPkValue()), "suppliertop"));

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("om_xmftstock");
        // A draft bill with rows from S1 and S2. With the rows in disagreement, the head supplier
        // stays empty.
        bill.set("billstatus", "A");
        row(bill, "stockentry", "entryorderentryid", saved("om_mftorderentry", "supplier", s1));
        row(bill, "stockentry", "entryorderentryid", saved("om_mftorderentry", "supplier", s2));
        view = Host.openBill("om_xmftstock", save(bill).getPkValue());
        assertNull(pk(view, "suppliertop"));
        view.getModel().setValue("suppliertop", s2);
        // Setting the supplier raises a confirm. No leaves the head empty and keeps both rows. Yes
        // removes both rows and keeps S2.
        assertEquals("confirm", view.getMessages().get(0).kind);
        view.answerConfirm(MessageBoxResult.No);
        assertNull(pk(view, "suppliertop"));
        assertEquals(2, view.getModel().getEntryRowCount("stockentry"));
        view.getModel().setValue("suppliertop", s2);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(0, view.getModel().getEntryRowCount("stockentry"));
        assertEquals(s2.getPkValue(), pk(view, "suppliertop"));
    }
}
