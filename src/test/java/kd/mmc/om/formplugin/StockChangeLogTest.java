/*
 * Tests for the change-log flow. The "changelog" item on om_mftstock and om_xmftstock opens a list
 * of om_xmfstockchangelog records limited to the selected stock row. On the list side, an org id
 * passed in as a custom parameter becomes the org filter's default, and "changelogdetail" opens
 * one record modally. Each test resets the host itself.
 */
package kd.mmc.om.formplugin;

import static kd.mmc.om.TestData.row;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.mmc.om.TestData;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class StockChangeLogTest {

    /** The changelog operation opens the change-log list of the selected stock rows; no row shows a tip. */
    @Test
    void changeLogOfSelectedRows() {
        Host.reset();
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("om_mftstock");
        row(bill, "stockentry");
        row(bill, "stockentry");
        BillView view = Host.openBill("om_mftstock", save(bill).getPkValue());
        // With no row selected, the item shows the tip and opens no form.
        view.clickItem("changelog");
        assertEquals("没有选中组件信息。", view.getMessages().get(0).text);
        assertNull(view.getShownForm());
        // Selects row index 1, the second row.
        view.selectRows("stockentry", 1);
        view.clickItem("changelog");
        ListShowParameter list = (ListShowParameter) view.getShownForm();
        assertEquals("om_xmfstockchangelog", list.getBillFormId());
        // The logs are saved only after the list parameter was built. The filter on the selected
        // row therefore has to be carried by the parameter and applied when the list opens. Only
        // the log for row 1's entryidf is listed, and row 0's is left out.
        Object rowId = bill.getDynamicObjectCollection("stockentry").get(1).getPkValue();
        saved("om_xmfstockchangelog", "entryidf", rowId);
        saved("om_xmfstockchangelog", "entryidf", bill.getDynamicObjectCollection("stockentry").get(0).getPkValue());
        assertEquals(1, Host.openList(list, new ArrayList<>()).<kd.bos.list.BillList>getControl("billlistap")
                .getData().size());
    }

    /** On om_xmftstock: the logs are matched on stockchangeentryid, row 2's only. */
    @Test
    void changeLogOfStockChangeRow() {
        Host.reset();
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("om_xmftstock");
        row(bill, "stockentry");
        row(bill, "stockentry");
        BillView view = Host.openBill("om_xmftstock", save(bill).getPkValue());
        view.clickItem("changelog");
        assertEquals("没有选中组件信息。", view.getMessages().get(0).text);
        view.selectRows("stockentry", 1);
        view.clickItem("changelog");
        // On om_xmftstock the match is on stockchangeentryid, stored as the row pk in text form,
        // not on entryidf.
        DynamicObject log = saved("om_xmfstockchangelog", "stockchangeentryid",
                bill.getDynamicObjectCollection("stockentry").get(1).getPkValue().toString());
        saved("om_xmfstockchangelog", "stockchangeentryid",
                bill.getDynamicObjectCollection("stockentry").get(0).getPkValue().toString());
        List<DynamicObject> rows = Host.openList((ListShowParameter) view.getShownForm(), new ArrayList<>())
                .<kd.bos.list.BillList>getControl("billlistap").getData();
        assertEquals(1, rows.size());
        // The single listed log is the one saved for row index 1.
        assertEquals(log.getPkValue(), rows.get(0).getPkValue());
    }

    /** One org passed in becomes the org filter default; changelogdetail opens the log modally. */
    @Test
    void orgDefaultAndDetail() {
        Host.reset();
        DynamicObject org = saved("bos_org");
        // Both logs share entryidf 5 and differ only by org, so only the org filter can tell them
        // apart.
        DynamicObject log = saved("om_xmfstockchangelog", "entryidf", 5L, "org", org);
        saved("om_xmfstockchangelog", "entryidf", 5L, "org", saved("bos_org"));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("om_xmfstockchangelog");
        // A one-element list holding the org id as text.
        parameter.setCustomParam("useorgIdFilter", Collections.singletonList(org.getPkValue().toString()));
        // The org column starts with the default "7". The test expects the list to replace it with
        // the org passed in.
        FilterColumn orgColumn = new FilterColumn("org.id", new ArrayList<>(Arrays.asList((Object) "7")));
        List<FilterColumn> columns = new ArrayList<>(Collections.singletonList(orgColumn));
        ListView list = Host.openList(parameter, columns);
        assertEquals(Collections.singletonList(org.getPkValue().toString()), orgColumn.getDefaultValues());
        // Only the log in the passed org is listed.
        assertEquals(1, list.<kd.bos.list.BillList>getControl("billlistap").getData().size());
        list.selectListRows(new ListSelectedRow(log.getPkValue()));
        list.invokeOperation("changelogdetail");
        BillShowParameter shown = (BillShowParameter) list.getShownForm();
        assertEquals(log.getPkValue(), shown.getPkId());
        // The detail opens the selected log by its pk, in a modal window.
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
    }
}
