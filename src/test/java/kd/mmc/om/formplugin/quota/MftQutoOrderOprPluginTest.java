/*
 * Checks that the procedure picked on the quota order form narrows both the procedure picker and
 * the request list. The test seeds data through QuotaTestData, opens the form, picks a procedure
 * through the list the form shows, then runs importapply and compares primary keys in order.
 * Clearing the org comes last, because the picker takes its use-org from that field.
 */
package kd.mmc.om.formplugin.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

class MftQutoOrderOprPluginTest {
    /**
     * Maps rows to primary keys so that assertEquals compares lists by key and order rather than
     * by object instances.
     */
    static List<Object> ids(List<DynamicObject> objects) {
        return objects.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void pickedProceduresFilterTheRequestList() {
        QuotaTestData d = QuotaTestData.seed();
        // Only P1 is both enabled ("1") and created by the seeded org. P3 is disabled and P4
        // belongs to a second purchase org, so the picker should offer P1 alone.
        DynamicObject active = QuotaTestData.save("mpdm_workprocedure", "name", "P1", "status", "C", "enable", "1", "createorg", d.org);
        QuotaTestData.save("mpdm_workprocedure", "name", "P3", "status", "C", "enable", "0", "createorg", d.org);
        QuotaTestData.save("mpdm_workprocedure", "name", "P4", "status", "C", "enable", "1", "createorg",
                QuotaTestData.save("bos_org", "number", "PO2", "fispurchase", true));
        // Both requests share the org, material and quantities and differ only in the procedure
        // text on their row.
        DynamicObject p1 = d.request(new Date(), "P1");
        DynamicObject p2 = d.request(new Date(), "P2");
        FormView view = QuotaTestData.openOrderForm();
        BillList list = view.getControl("billlistap");
        // Before any procedure is chosen, both requests are listed.
        assertEquals(ids(Arrays.asList(p1, p2)), ids(list.getData()));

        view.clickControl("procedure");
        ListShowParameter picker = (ListShowParameter) view.getShownForm();
        assertEquals(d.org.getPkValue(), picker.getUseOrgId());
        BillList procedures = Host.open(picker).getControl("billlistap");
        assertEquals(ids(Arrays.asList(active)), ids(procedures.getData()));

        // The picked row carries the name "P1", and the form stores that text in its procedure
        // field.
        ListSelectedRow picked = new ListSelectedRow(active.getPkValue());
        picked.setName("P1");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(picked);
        view.closeShownForm(rows);
        assertEquals("P1", view.getModel().getValue("procedure"));

        // Once the procedure is set, importapply keeps only the request whose row procedure is
        // "P1".
        view.invokeOperation("importapply");
        assertEquals(ids(Arrays.asList(p1)), ids(list.getData()));

        // With the org cleared, the picker is still opened, but with no use-org set.
        view.getModel().setValue("org", null);
        view.clickControl("procedure");
        assertNull(((ListShowParameter) view.getShownForm()).getUseOrgId());
    }
}
