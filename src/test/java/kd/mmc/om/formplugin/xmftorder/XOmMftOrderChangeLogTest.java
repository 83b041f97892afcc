/*
 * Tests the change-log button on the om_xmftorder bill and list and on the om_mftorder bill, and
 * the om_xmftorderlog forms it opens. Each test runs as user 7 with org O1 and transaction type
 * T1. grant() gives user 7 view rights on the log entity for one org, so the first click in the
 * opening tests is refused until it is called. On a bill, logs are matched by bill id and row
 * sequence, on xbill fields for change bills and srcbill fields for source orders; on the list
 * they are matched by entry id, limited to the permitted orgs.
 */
package kd.mmc.om.formplugin.xmftorder;

import static kd.mmc.om.TestData.bill;
import static kd.mmc.om.TestData.treeRow;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class XOmMftOrderChangeLogTest {
    /**
     * The refusal shown when the user has no view permission on the change log.
     */
    private static final String NO_PERMISSION = "无\"生产工单变更日志\"查看权，请联系管理员。";
    private DynamicObject org;
    private DynamicObject tran;

    @BeforeEach
    void data() {
        Host.reset();
        RequestContext.get().setCurrUserId(7L);
        org = saved("bos_org", "number", "O1");
        tran = saved("mpdm_transactproduct", "number", "T1");
    }

    /**
     * Saves a grant for user 7, the id set in data(), with the same permission item the quota
     * tests use.
     */
    private static void grant(DynamicObject org) {
        saved("perm_grant", "user", 7L, "org", org.getPkValue(), "entitynum", "om_xmftorderlog",
                "permitem", "47150e89000000ac");
    }

    private static List<DynamicObject> listData(FormView list) {
        return ((BillList) list.getControl("billlistap")).getData();
    }

    /**
     * The bill key is fixed at 1; the tests depend only on the entry key and the main org. A null
     * org gives main org 0.
     */
    private static ListSelectedRow entryRow(Object entryId, DynamicObject org) {
        ListSelectedRow row = new ListSelectedRow(1L);
        row.setEntryPrimaryKeyValue(entryId);
        row.setMainOrgId(org == null ? 0L : (Long) org.getPkValue());
        return row;
    }

    @Test
    void billOpensLogsOfSelectedRows() {
        DynamicObject x = bill("om_xmftorder", org, tran);
        treeRow(x);
        treeRow(x);
        save(x);
        DynamicObject log1 = saved("om_xmftorderlog", "org", org, "xbillid", x.getPkValue(), "xbillentryseq", 1);
        saved("om_xmftorderlog", "org", org, "xbillid", x.getPkValue(), "xbillentryseq", 2);
        // This log belongs to bill id 1 with the same row sequence, and it must not show for x.
        saved("om_xmftorderlog", "org", org, "xbillid", 1L, "xbillentryseq", 1);
        BillView view = Host.openBill("om_xmftorder", x.getPkValue());
        view.clickItem("tblshowchangelog");
        // Messages accumulate, so the refusal stays at index 0 and the next message, about no
        // product being selected, is at index 1.
        assertEquals(NO_PERMISSION, view.getMessages().get(0).text);
        grant(org);
        view.clickItem("tblshowchangelog");
        assertEquals("没有选中产品信息。", view.getMessages().get(1).text);
        assertNull(view.getShownForm());

        // Selecting row 0 (sequence 1) limits the list to log1; the log for sequence 2 is left
        // out.
        view.selectRows("treeentryentity", 0);
        view.clickItem("tblshowchangelog");
        ListShowParameter shown = (ListShowParameter) view.getShownForm();
        assertEquals("om_xmftorderlog", shown.getBillFormId());
        // On the bill path the org filter holds org ids as strings; on the list path, checked
        // further down, it holds the raw key.
        assertEquals(Collections.singletonList(org.getPkValue().toString()), shown.getCustomParam("useorgIdFilter"));
        List<DynamicObject> logs = listData(view.openShownForm());
        assertEquals(1, logs.size());
        assertEquals(log1.getPkValue(), logs.get(0).getPkValue());

        // on a source order the logs are found by the source bill and row
        DynamicObject order = bill("om_mftorder", org, tran);
        treeRow(order);
        save(order);
        // On a source order, the log is found through srcbillid and srcbillentryseq.
        DynamicObject log4 = saved("om_xmftorderlog", "org", org, "srcbillid", order.getPkValue(), "srcbillentryseq", 1);
        BillView orderView = Host.openBill("om_mftorder", order.getPkValue());
        orderView.selectRows("treeentryentity", 0);
        orderView.clickItem("tblshowchangelog");
        logs = listData(orderView.openShownForm());
        assertEquals(1, logs.size());
        assertEquals(log4.getPkValue(), logs.get(0).getPkValue());
    }

    @Test
    void listOpensLogsOfPermittedOrgsAndDetail() {
        DynamicObject org2 = saved("bos_org", "number", "O2");
        // Logs are keyed by entry id: 22 and 23 belong to org2, and 21 belongs to org.
        DynamicObject log = saved("om_xmftorderlog", "org", org2, "xbillentryid", 22L);
        saved("om_xmftorderlog", "org", org2, "xbillentryid", 23L);
        saved("om_xmftorderlog", "org", org, "xbillentryid", 21L);
        ListView list = Host.openList("om_xmftorder");
        // Two rows in two orgs are selected, but only org2 is granted after the first refusal.
        list.selectListRows(entryRow(21L, org), entryRow(22L, org2));
        list.clickItem("tblshowchangelog");
        assertEquals(NO_PERMISSION, list.getMessages().get(0).text);
        grant(org2);
        list.clickItem("tblshowchangelog");
        ListShowParameter shown = (ListShowParameter) list.getShownForm();
        assertEquals(Collections.singletonList(org2.getPkValue()), shown.getCustomParam("useorgIdFilter"));
        // Only the log for entry 22 shows: 23 was not selected, and 21's org has no grant.
        assertEquals(1, listData(Host.openList(shown, new ArrayList<>())).size());
        // A selected row without an entry key makes the click throw KDBizException.
        list.selectListRows(entryRow(null, org2));
        assertThrows(KDBizException.class, () -> list.clickItem("tblshowchangelog"));

        List<FilterColumn> columns = new ArrayList<>();
        // The column is preset to O1, and opening the log list replaces its defaults with org2,
        // the only permitted org.
        columns.add(new FilterColumn("org.name", Arrays.<Object>asList(org.getPkValue().toString())));
        ListView logs = Host.openList(shown, columns);
        assertEquals(Collections.singletonList(org2.getPkValue().toString()), columns.get(0).getDefaultValues());
        assertEquals(1, listData(logs).size());

        logs.selectListRows(new ListSelectedRow(log.getPkValue()));
        // changelogdetail opens the selected log in view status as a modal form.
        logs.invokeOperation("changelogdetail");
        BillShowParameter detail = (BillShowParameter) logs.getShownForm();
        assertEquals("om_xmftorderlog", detail.getFormId());
        assertEquals(log.getPkValue(), detail.getPkId());
        assertEquals(OperationStatus.VIEW, detail.getStatus());
        assertEquals(ShowType.Modal, detail.getOpenStyle().getShowType());
    }

    @Test
    void logBillRegistersToolbar() {
        // Opening a log bill directly checks that XOmMftOrderChangeLogPlugIn is the first plug-in
        // and that the tbmain toolbar is registered.
        DynamicObject log = saved("om_xmftorderlog", "org", org, "xbillentryseq", 1);
        BillView view = Host.openBill("om_xmftorderlog", log.getPkValue());
        assertTrue(view.getPlugins().get(0) instanceof XOmMftOrderChangeLogPlugIn);
        assertEquals("tbmain", view.getControl("tbmain").getKey());
        assertEquals(1, view.getModel().getValue("xbillentryseq"));
    }
}
