/*
 * Tests the quota push-order flow. calculate fills a quota order form with a bill type, a quota
 * scheme and the first entry row of each request, then runs quotacalculate, which opens the push
 * form. The push form's resultentryentity holds one row per supplier share of each selected
 * request row. Editing a row's quotaqty recomputes its base and auxiliary quantities through the
 * unit conversions. generateorder checks the selected rows, saves one pm_om_purorderbill per row
 * linked back to the request, closes the push form and has the order form show a list of the new
 * bills. A scheme without match conditions is refused before any row is built.
 */
package kd.mmc.om.formplugin.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class MftQuotaPushOrderPluginTest {
    /**
     * Messages collect on the view, so the newest one is the last in the list.
     */
    private static String lastMessage(FormView view) {
        return view.getMessages().get(view.getMessages().size() - 1).text;
    }

    private static void assertQty(String expected, Object actual) {
        // compareTo ignores scale, so "18" equals 18.00; the failure message shows both values.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }

    /** The quota order form with the requests' rows selected and calculated, and the push form it opened. */
    private static FormView[] calculate(QuotaTestData d, DynamicObject... requests) {
        FormView order = QuotaTestData.openOrderForm();
        order.getModel().setValue("billtype", d.billType);
        order.getModel().setValue("quotascheme", d.scheme);
        for (DynamicObject request : requests) {
            ListSelectedRow row = new ListSelectedRow(request.getPkValue());
            row.setEntryPrimaryKeyValue(request.getDynamicObjectCollection("billentry").get(0).getPkValue());
            // Selections go straight into the grid's selected rows, which quotacalculate then
            // reads; the requests' rows are added in the order given.
            order.<BillList>getControl("billlistap").getSelectedRows().add(row);
        }
        order.invokeOperation("quotacalculate");
        // openShownForm opens the form that quotacalculate asked for; index 0 of the result is the
        // order form and index 1 the push form.
        return new FormView[] {order, order.openShownForm()};
    }

    @Test
    void quotaSplitQtyEditAndGenerateOrders() {
        QuotaTestData d = QuotaTestData.seed();
        DynamicObject bag = QuotaTestData.save("bd_measureunits", "number", "bag");
        // Conversions: one box is 12 pcs, one bag is 6 pcs, and one box is 2 bags.
        QuotaTestData.save("bd_measureunitconv", "srcunit", d.box, "desunit", d.pcs, "numerator", new BigDecimal("12"), "denominator", BigDecimal.ONE);
        QuotaTestData.save("bd_measureunitconv", "srcunit", bag, "desunit", d.pcs, "numerator", new BigDecimal("6"), "denominator", BigDecimal.ONE);
        QuotaTestData.save("bd_measureunitconv", "srcunit", d.box, "desunit", bag, "numerator", new BigDecimal("2"), "denominator", BigDecimal.ONE);
        DynamicObject request = d.request(new Date(), "P1");
        // The request row's auxiliary unit is set to bag and saved before calculation, so
        // auxiliary quantities come out in bags.
        request.getDynamicObjectCollection("billentry").get(0).set("auxunit", bag);
        SaveServiceHelper.save(new DynamicObject[] {request});

        FormView[] views = calculate(d, request);
        FormView push = views[1];
        List<DynamicObject> rows = push.getModel().getEntryEntity("resultentryentity");
        assertEquals(2, rows.size());
        assertEquals(d.supplier1.getPkValue(), rows.get(0).getDynamicObject("resultsupplier").getPkValue());
        assertQty("18", rows.get(0).get("baseqty"));
        assertQty("1.5", rows.get(0).get("quotaqty"));
        // Read as boxes, supplier 1's share of 1.5 gives 1.5 × 12 = 18 pcs base and 18 / 6 = 3
        // bags auxiliary. The other supplier gets 0.5, for 2 in all.
        assertQty("3", rows.get(0).get("auxqty"));
        assertQty("0.5", rows.get(1).get("quotaqty"));
        assertEquals("按照配额计算，选中的1行申请单分录中有1行被拆分为2行。", push.<Label>getControl("labelap").getText());

        push.getModel().setValue("quotaqty", new BigDecimal("1"), 1);
        // rows is the model's live entry list, so the new figures show without rereading: 1 × 12 =
        // 12 pcs and 12 / 6 = 2 bags.
        assertQty("12", rows.get(1).get("baseqty"));
        assertQty("2", rows.get(1).get("auxqty"));

        push.getModel().setValue("biztime", new Date());
        push.getModel().setValue("quotaqty", BigDecimal.ZERO, 0);
        push.selectRows("resultentryentity", 0, 1);
        push.invokeOperation("generateorder");
        // Row 0 has zero quota and is selected, so the push names row [1], counted from one, and
        // makes nothing.
        assertEquals("数字行[1]，请填写“配额数量”。", lastMessage(push));
        push.getModel().setValue("quotaqty", new BigDecimal("1.5"), 0);
        push.selectRows("resultentryentity");
        push.invokeOperation("generateorder");
        // An empty selection is refused with a prompt to pick rows.
        assertEquals("请选择行", lastMessage(push));

        // A fixed instant, so each order's biztime can be compared exactly.
        Date orderDate = new Date(1700000000000L);
        push.getModel().setValue("biztime", orderDate);
        push.selectRows("resultentryentity", 0, 1);
        push.invokeOperation("generateorder");
        assertTrue(push.isClosed());
        DynamicObject[] orders = BusinessDataServiceHelper.load("pm_om_purorderbill", null, null);
        // Both selected rows become one order each, and the push form closes on success.
        assertEquals(2, orders.length);
        for (DynamicObject order : orders) {
            DynamicObject link = order.getDynamicObjectCollection("billentry").get(0).getDynamicObjectCollection("billentry_lk").get(0);
            assertEquals(request.getPkValue(), link.get("sbillid"));
            // Each order's first line links back to the request through billentry_lk, and the biz
            // time set on the form is copied onto the order.
            assertEquals(orderDate, order.get("biztime"));
        }
        // each split row is ordered once, from its supplier, with its quantities as the form showed them
        for (DynamicObject shown : rows) {
            List<DynamicObject> lines = Arrays.stream(orders).map(o -> o.getDynamicObjectCollection("billentry").get(0))
                    .filter(l -> shown.getDynamicObject("resultsupplier").getPkValue().equals(l.getDynamicObject("supplier").getPkValue()))
                    .collect(Collectors.toList());
            assertEquals(1, lines.size());
            assertQty(shown.getBigDecimal("quotaqty").toPlainString(), lines.get(0).get("qty"));
            assertQty(shown.getBigDecimal("baseqty").toPlainString(), lines.get(0).get("baseqty"));
            assertQty(shown.getBigDecimal("auxqty").toPlainString(), lines.get(0).get("auxqty"));
        }
        List<Object> ids = new ArrayList<>();
        Arrays.stream(orders).forEach(o -> ids.add(o.getPkValue()));
        QFilter shown = ((ListShowParameter) views[0].getShownForm()).getListFilterParameter().getFilter();
        // The order form's shown list is filtered on exactly the new bills' ids, in the order they
        // load.
        assertEquals(ids, new ArrayList<>((List<?>) shown.getValue()));

        // a push that makes no bill (the request row is gone) shows the failure and stays open
        push = calculate(d, request)[1];
        // The calculation has to run while the request row still exists; clearing the rows
        // afterwards leaves a result row whose source is gone.
        request.getDynamicObjectCollection("billentry").clear();
        SaveServiceHelper.save(new DynamicObject[] {request});
        push.getModel().setValue("biztime", new Date());
        push.selectRows("resultentryentity", 0);
        push.invokeOperation("generateorder");
        assertFalse(push.isClosed());
        assertEquals("error", push.getMessages().get(push.getMessages().size() - 1).kind);
    }

    @Test
    void generateOrderChecksTheSelectedRows() {
        QuotaTestData d = QuotaTestData.seed();
        // Two requests give four result rows, two per request, at indexes 0 to 3.
        FormView push = calculate(d, d.request(new Date(), "P1"), d.request(new Date(), "P2"))[1];
        push.getModel().setValue("biztime", new Date());
        push.getModel().setValue("quotaqty", BigDecimal.ZERO, 0);
        push.getModel().setValue("quotaqty", BigDecimal.ZERO, 3);
        push.selectRows("resultentryentity", 2, 3);
        push.invokeOperation("generateorder");
        // Rows 0 and 3 have zero quota but only rows 2 and 3 are selected, so the message names
        // row [4] and no order is saved.
        assertEquals("数字行[4]，请填写“配额数量”。", lastMessage(push));
        assertEquals(0, BusinessDataServiceHelper.load("pm_om_purorderbill", null, null).length);

        push.selectRows("resultentryentity", 1, 2);
        push.invokeOperation("generateorder");
        // Row 0 still has zero quota, yet selecting rows 1 and 2 succeeds, so only the selected
        // rows are checked.
        assertTrue(push.isClosed());
        assertEquals(2, BusinessDataServiceHelper.load("pm_om_purorderbill", null, null).length);
    }

    @Test
    void schemeWithoutMatchKeysIsRefused() {
        QuotaTestData d = QuotaTestData.seed();
        DynamicObject request = d.request(new Date(), "P1");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("om_quotapushorder");
        parameter.setCustomParam("entityid", "pm_outapplybill");
        // The push form is opened directly, bypassing the order form, with the source entity, a
        // list of request entry ids and a scheme pk as custom parameters.
        parameter.setCustomParam("entryid", Arrays.asList(request.getDynamicObjectCollection("billentry").get(0).getPkValue()));
        parameter.setCustomParam("quotascheme", d.emptyScheme.getPkValue());
        FormView push = Host.open(parameter);
        assertEquals("未找到配额应用方案或者匹配条件为空。", lastMessage(push));
        // The refusal leaves the result grid empty.
        assertTrue(push.getModel().getEntryEntity("resultentryentity").isEmpty());
    }
}
