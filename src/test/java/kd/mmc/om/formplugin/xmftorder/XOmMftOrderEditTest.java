/*
 * Tests the edit behaviour of the om_xmftorder change bill over its tree entry. Each test resets
 * the host and saves org O1 and transaction type T1, and newBillWithRow builds a new bill with
 * both set and one selected row. Each row has a changetype: rows with "A" are new and open, rows
 * with "B" modify a source row and keep only some fields open, and rows with "C" cancel and are
 * locked. Source rows come from om_mftorder through draw, a typed bill number or the picker.
 */
package kd.mmc.om.formplugin.xmftorder;

import static kd.mmc.om.TestData.bill;
import static kd.mmc.om.TestData.treeRow;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static kd.mmc.om.TestData.sourceOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;

class XOmMftOrderEditTest {
    private static final String TREE = "treeentryentity";
    private DynamicObject org;
    private DynamicObject tran;

    @BeforeEach
    void data() {
        Host.reset();
        org = saved("bos_org", "number", "O1");
        tran = saved("mpdm_transactproduct", "number", "T1");
    }

    /** A new change bill with org and type set and one top row, selected. */
    private BillView newBillWithRow() {
        BillView view = Host.openBill("om_xmftorder");
        view.getModel().setValue("org", org);
        view.getModel().setValue("transactiontype", tran);
        // An index of -1 appends a top-level row; newChildRowsCancelAndInsert passes 0 to add a
        // child under row 0.
        view.addRow(TREE, -1);
        view.selectRows(TREE, 0);
        return view;
    }

    private static String lastText(FormView view) {
        // Returns the text of the newest message; it throws if there are none.
        List<FormView.Message> messages = view.getMessages();
        return messages.get(messages.size() - 1).text;
    }

    @Test
    void bindingTakesSourceRowsAndLocksChangeRows() {
        DynamicObject src = bill("om_mftorder", org, tran, "billno", "MO-1");
        // The child row points to the parent through pid, and the change rows below name them
        // through srcbillentryid.
        DynamicObject parent = treeRow(src, "planstatus", "C", "taskstatus", "B", "bizstatus", "A", "pickstatus", "P");
        DynamicObject child = treeRow(src, "planstatus", "B", "pid", parent.getPkValue());
        save(src);
        DynamicObject x = bill("om_xmftorder", org, tran);
        // srcbillentryid holds the source row key as a string.
        treeRow(x, "srcbillentryid", parent.getPkValue().toString(), "changetype", "B");
        treeRow(x, "srcbillentryid", child.getPkValue().toString(), "changetype", "C");
        treeRow(x, "changetype", "A");
        save(x);

        // Opening the bill binds the source rows: row 1's pid is remapped to row 0's key and the
        // statuses are copied from the source, all without marking the model changed.
        BillView view = Host.openBill("om_xmftorder", x.getPkValue());
        BillModel model = view.getModel();
        assertEquals(model.getEntryRowEntity(TREE, 0).getPkValue(), model.getValue("pid", 1));
        assertEquals("C", model.getValue("planstatus", 0));
        assertEquals("B", model.getValue("taskstatus", 0));
        assertEquals("P", model.getValue("pickstatus", 0));
        assertEquals("B", model.getValue("planstatus", 1));
        assertFalse(model.isDataChanged());
        // The bill type is locked on a saved bill; the last line shows it is open on a new one.
        assertFalse(view.isEnabled("billtype"));
        // modify row: only the change fields stay open, the plan start too unless the task started
        assertFalse(view.isEnabled("srcbillno", 0));
        // isEnabled returns null where no lock was set and false where a field is locked.
        assertNull(view.isEnabled("qty", 0));
        // Row 0's source has taskstatus B and its plan start is locked. Row 2, whose source
        // carries no status, keeps the plan start open after it becomes a B row.
        assertFalse(view.isEnabled("planbegintime", 0));
        // cancel row: all locked; new row: open
        assertFalse(view.isEnabled("qty", 1));
        assertNull(view.isEnabled("srcbillno", 2));

        // Turning the new row into a modify row and saving locks its source number.
        model.setValue("changetype", "B", 2);
        view.invokeOperation("save");
        assertFalse(view.isEnabled("srcbillno", 2));
        assertNull(view.isEnabled("planbegintime", 2));
        assertTrue(Host.openBill("om_xmftorder").isEnabled("billtype"));
    }

    @Test
    void drawAndNewEntryNeedOrgAndType() {
        BillView view = Host.openBill("om_xmftorder");
        // Without an org or a type, draw is refused and the message names both fields.
        assertFalse(view.invokeOperation("draw"));
        assertEquals("生产组织为空，生产事务类型为空，不允许选单。", lastText(view));
        view.getModel().setValue("org", org);
        // Once the org is set, newentry is refused with a message that names only the missing
        // type.
        assertFalse(view.invokeOperation("newentry"));
        assertEquals("生产事务类型为空，不允许增行。", lastText(view));
        view.getModel().setValue("transactiontype", tran);
        assertTrue(view.invokeOperation("newentry"));
        // Two refusals were recorded, and the successful newentry adds no message.
        assertEquals(2, view.getMessages().size());
        assertEquals(1, view.getModel().getEntryRowCount(TREE));

        DynamicObject src = bill("om_mftorder", org, tran, "billno", "MO-1");
        DynamicObject parent = treeRow(src, "planstatus", "C", "bizstatus", "A");
        DynamicObject child = treeRow(src, "planstatus", "B", "pid", parent.getPkValue());
        save(src);
        // Closing the om_mftorder picker with the source bill appends its two rows after the
        // existing one. They become rows 1 and 2, and the child's pid is remapped to row 1's key,
        // so there are 1 + 2 = 3 rows.
        assertTrue(view.invokeOperation("draw"));
        assertEquals("om_mftorder", ((ListShowParameter) view.getShownForm()).getBillFormId());
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(src.getPkValue()));
        view.closeShownForm(picked);
        BillModel model = view.getModel();
        assertEquals(3, model.getEntryRowCount(TREE));
        assertEquals(model.getEntryRowEntity(TREE, 1).getPkValue(), model.getValue("pid", 2));
        assertEquals("MO-1", model.getValue("srcbillno", 2));
        assertEquals(src.getPkValue().toString(), model.getValue("srcbillid", 2));
        assertEquals(child.getPkValue().toString(), model.getValue("srcbillentryid", 2));
        assertEquals("C", model.getValue("planstatus", 1));
        assertEquals("B", model.getValue("planstatus", 2));
    }

    @Test
    void typeSwitchAsksAndClearingIsRefused() {
        DynamicObject tran2 = saved("mpdm_transactproduct", "number", "T2");
        DynamicObject material = saved("bd_material", "number", "M1");
        BillView view = newBillWithRow();
        BillModel model = view.getModel();
        model.setValue("entrymaterial", material);
        // Setting the material on a row shows no message.
        assertTrue(view.getMessages().isEmpty());

        // Changing the type while rows exist asks for confirmation. Answering No keeps T1 and the
        // row; answering Yes sets T2, clears the rows and resets the panel.
        model.setValue("transactiontype", tran2);
        assertEquals("confirm", view.getMessages().get(0).kind);
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(tran.getPkValue(), ((DynamicObject) model.getValue("transactiontype")).getPkValue());
        assertEquals(1, model.getEntryRowCount(TREE));

        model.setValue("transactiontype", tran2);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(tran2.getPkValue(), ((DynamicObject) model.getValue("transactiontype")).getPkValue());
        assertEquals(0, model.getEntryRowCount(TREE));
        assertNull(model.getValue("entrymaterial"));
        // After the rows are cleared, entryseq is -1 and the warehouse field is locked.
        assertEquals(-1, model.getValue("entryseq"));
        assertFalse(view.isEnabled("entrywarehouse"));

        // Clearing the type is refused and the field keeps T2.
        model.setValue("transactiontype", null);
        assertEquals(tran2.getPkValue(), ((DynamicObject) model.getValue("transactiontype")).getPkValue());
        assertEquals("生产事务类型不允许清空。", lastText(view));
    }

    @Test
    void sourceBillNoTypedPickedOrFollowed() {
        DynamicObject src = sourceOrder("MO-1", org, tran);
        // MO-2 is saved with billstatus A; typing it clears both the number and the id, and the
        // picker below offers only MO-1.
        saved("om_mftorder", "billno", "MO-2", "billstatus", "A", "org", org, "transactiontype", tran);
        BillView view = newBillWithRow();
        BillModel model = view.getModel();
        model.setValue("srcbillno", "MO-1", 0);
        assertEquals(src.getPkValue().toString(), model.getValue("srcbillid", 0));
        model.setValue("srcbillno", "MO-2", 0);
        assertNull(model.getValue("srcbillid", 0));
        assertNull(model.getValue("srcbillno", 0));

        // Clicking the field opens the om_mftorder picker, and closing it with a row that carries
        // the bill number fills both fields.
        view.clickControl("srcbillno");
        assertEquals("om_mftorder", ((ListShowParameter) view.getShownForm()).getBillFormId());
        List<DynamicObject> offered = ((BillList) view.openShownForm().getControl("billlistap")).getData();
        assertEquals(1, offered.size());
        assertEquals("MO-1", offered.get(0).getString("billno"));
        ListSelectedRow picked = new ListSelectedRow(src.getPkValue());
        picked.setBillNo("MO-1");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(picked);
        view.closeShownForm(rows);
        assertEquals(src.getPkValue().toString(), model.getValue("srcbillid", 0));
        assertEquals("MO-1", model.getValue("srcbillno", 0));

        // The hyperlink opens the source bill in view status, with its id as a string.
        view.clickHyperLink(TREE, "srcbillno", 0);
        BillShowParameter shown = (BillShowParameter) view.getShownForm();
        assertEquals("om_mftorder", shown.getFormId());
        assertEquals(src.getPkValue().toString(), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());

        // a number typed on a row that is not the selected one fills that row
        view.addRow(TREE, -1);
        model.setValue("srcbillno", "MO-1", 1);
        assertEquals(src.getPkValue().toString(), model.getValue("srcbillid", 1));
    }

    @Test
    void newChildRowsCancelAndInsert() {
        DynamicObject src = sourceOrder("MO-1", org, tran);
        BillView view = newBillWithRow();
        BillModel model = view.getModel();
        model.setValue("srcbillno", "MO-1", 0);
        // The child added under row 0 copies row 0's source number and id, and both rows have
        // changetype A.
        model.setValue("producttype", "C", 0);
        int child = view.addRow(TREE, 0);
        assertEquals("MO-1", model.getValue("srcbillno", child));
        assertEquals(src.getPkValue().toString(), model.getValue("srcbillid", child));
        assertEquals("A", model.getValue("changetype", child));
        assertEquals("A", model.getValue("changetype", 0));

        view.selectRows(TREE, child);
        // cancelentry changes the selected row's changetype to C.
        view.invokeOperation("cancelentry");
        assertEquals("C", model.getValue("changetype", child));
        view.selectRows(TREE, 0);
        // insertentry with row 0 selected adds a row, making three. Afterwards row 0's source
        // number is locked and row 1's is open.
        view.invokeOperation("insertentry");
        assertEquals(3, model.getEntryRowCount(TREE));
        assertFalse(view.isEnabled("srcbillno", 0));
        assertNull(view.isEnabled("srcbillno", 1));
    }

    @Test
    void clickingChangeRowsLocksPanelAndLocation() {
        // One warehouse has locations turned on and the other does not.
        DynamicObject withLocations = saved("bd_warehouse", "isopenlocation", true);
        DynamicObject plain = saved("bd_warehouse", "isopenlocation", false);
        DynamicObject x = bill("om_xmftorder", org, tran);
        treeRow(x, "changetype", "B", "warehouse", withLocations);
        treeRow(x, "changetype", "C", "warehouse", plain);
        treeRow(x, "changetype", "A", "warehouse", plain);
        save(x);
        BillView view = Host.openBill("om_xmftorder", x.getPkValue());
        // On a new row the panel's material and location stay open.
        view.clickRow(TREE, 2);
        assertNull(view.isEnabled("entrymaterial"));
        assertNull(view.isEnabled("entrylocation"));
        // On the modify row, material and warehouse lock while location stays open, because that
        // row's warehouse has locations.
        view.clickRow(TREE, 0);
        assertFalse(view.isEnabled("entrymaterial"));
        assertFalse(view.isEnabled("entrywarehouse"));
        assertTrue(view.isEnabled("entrylocation"));
        // On the cancel row the location is locked too.
        view.clickRow(TREE, 1);
        assertFalse(view.isEnabled("entrylocation"));
    }

    @Test
    void importFillsPlanPrepareTime() {
        // Fixed instants, with the prepare time earlier than the begin time.
        Date begin = new Date(1_700_000_000_000L);
        Date prepare = new Date(1_690_000_000_000L);
        JSONObject empty = new JSONObject();
        empty.put("planbegintime", begin);
        JSONObject set = new JSONObject();
        set.put("planbegintime", begin);
        set.put("planpreparetime", prepare);
        JSONObject bill = new JSONObject();
        bill.put("treeentryentity", new JSONArray(java.util.Arrays.<Object>asList(empty, set)));
        BillView view = Host.openBill("om_xmftorder");
        // The first row has no prepare time, so it is filled with the plan begin time; the second
        // row keeps the prepare time it was given.
        view.importData(Collections.<java.util.Map<String, Object>>singletonList(bill));
        assertEquals(begin, view.getModel().getValue("planpreparetime", 0));
        assertEquals(prepare, view.getModel().getValue("planpreparetime", 1));
    }
}
