/*
 * Takes the quota order form through its defaults, its checks and one quota calculation. After
 * seeding, the test adds a second purchase org and three requests, then opens the form and checks
 * the default org, the default list and the org F7. It then steps through the bill type, scheme
 * and row checks, runs quotacalculate on one selected entry, and closes the push form with a
 * returned order id. Last, it checks the refreshed list, the order list that opens, and what
 * happens when the org is cleared.
 */
package kd.mmc.om.formplugin.quota.tpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.om.formplugin.quota.QuotaTestData;

class MftQuotaOrderTplPluginTest {
    private static List<Object> ids(List<DynamicObject> objects) {
        return objects.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * Returns the text of the newest message; it throws if the view has no messages.
     */
    private static String lastMessage(FormView view) {
        return view.getMessages().get(view.getMessages().size() - 1).text;
    }

    @Test
    void defaultsChecksAndQuotaCalculation() {
        QuotaTestData d = QuotaTestData.seed();
        // The second purchase org has no grant, so the org F7 must still offer only the seeded
        // org.
        QuotaTestData.save("bos_org", "number", "PO2", "fispurchase", true);
        DynamicObject today = d.request(new Date(), "P1");
        // This request is dated two days back (86400000 ms per day), and it does not appear in the
        // default list checked below.
        d.request(new Date(System.currentTimeMillis() - 86400000L * 2), "P1");
        DynamicObject otherRow = d.request(new Date(), "P1");
        // The third request gets a supplier on its row and is saved again; it is also left out of
        // the default list.
        otherRow.getDynamicObjectCollection("billentry").get(0).set("supplier", d.supplier1);
        SaveServiceHelper.save(new DynamicObject[] {otherRow});

        FormView view = QuotaTestData.openOrderForm();
        BillList list = view.getControl("billlistap");
        assertEquals(d.org.getPkValue(), ((DynamicObject) view.getModel().getValue("org")).getPkValue());
        assertEquals(ids(Arrays.asList(today)), ids(list.getData()));
        // Opening the org F7 and reading its list shows that only the granted org is offered.
        assertEquals(ids(Arrays.asList(d.org)), ids(Host.open(view.clickF7("org", -1)).<BillList>getControl("billlistap").getData()));

        // While no bill type is set, the scheme F7 returns null and shows nothing.
        assertNull(view.clickF7("quotascheme", -1));
        assertFalse(view.invokeOperation("quotacalculate"));
        // The refusal asks the user to choose a quota application scheme.
        assertEquals("请选择配额应用方案。", lastMessage(view));
        view.getModel().setValue("billtype", d.billType);
        // A scheme with empty match keys is rejected with a message, and the field is cleared
        // again.
        view.getModel().setValue("quotascheme", d.emptyScheme);
        assertEquals("未找到配额应用方案或者匹配条件为空。", lastMessage(view));
        assertNull(view.getModel().getValue("quotascheme"));
        view.getModel().setValue("quotascheme", d.scheme);
        // With a valid scheme but no selected row, the calculation is refused with a request to
        // select rows.
        assertFalse(view.invokeOperation("quotacalculate"));
        assertEquals("请选择行", lastMessage(view));

        // The selection carries both the bill key and the entry key; the entry key is what reaches
        // the push form as entryid.
        ListSelectedRow row = new ListSelectedRow(today.getPkValue());
        row.setEntryPrimaryKeyValue(today.getDynamicObjectCollection("billentry").get(0).getPkValue());
        list.getSelectedRows().add(row);
        assertTrue(view.invokeOperation("quotacalculate"));
        FormShowParameter push = view.getShownForm();
        assertEquals("om_quotapushorder", push.getFormId());
        assertEquals("pm_outapplybill", push.getCustomParam("entityid"));
        // entryid is a set of the selected entry keys, here holding a single key.
        assertEquals(Collections.singleton(row.getEntryPrimaryKeyValue()), push.getCustomParam("entryid"));
        assertEquals(d.scheme.getPkValue(), push.getCustomParam("quotascheme"));

        // The refresh count is read before closing so the test can assert exactly one extra
        // refresh.
        int refreshes = list.getRefreshCount();
        Map<String, Object> returned = new HashMap<>();
        // The push form returns the created order ids under "successlist". Closing with them
        // refreshes the list, clears the selection and opens pm_om_purorderbill filtered on those
        // ids.
        returned.put("successlist", Arrays.asList(555L));
        view.closeShownForm(returned);
        assertEquals(refreshes + 1, list.getRefreshCount());
        assertTrue(list.getSelectedRows().isEmpty());
        ListShowParameter orders = (ListShowParameter) view.getShownForm();
        assertEquals("pm_om_purorderbill", orders.getBillFormId());
        assertEquals(Arrays.asList(555L), orders.getListFilterParameter().getFilter().getValue());

        // With the org cleared, the material F7 is refused with a request to pick the purchase org
        // first, and importapply leaves the list empty.
        view.getModel().setValue("org", null);
        assertNull(view.clickF7("querymaterial", -1));
        assertEquals("请先选择采购组织。", lastMessage(view));
        view.invokeOperation("importapply");
        assertTrue(list.getData().isEmpty());
    }
}
