/*
 * Tests the outsourcing-order list plugin through the host harness. Each test starts from one
 * saved order whose two tree entries differ in product type, business status and plan status, plus
 * an opened om_mftorder list. Row selections are built per tree entry by selected. A push is
 * judged either by the messages it leaves or by the convert parameter of the form it opens, which
 * shownParameter decodes. Messages pile up on the list, so later assertions read higher indices.
 */
package kd.mmc.om.formplugin.order;

import static kd.mmc.om.TestData.treeRow;
import static kd.mmc.om.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.host.Host;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The outsourcing order list refreshes after status operations and opens the pushes of its buttons. */
class OMMftOrderListTest {
    private DynamicObject order;
    private ListView list;

    @BeforeEach
    void setUp() {
        Host.reset();
        order = BusinessDataServiceHelper.newDynamicObject("om_mftorder");
        order.set("billno", "OM-1");
        // The first entry holds the codes the push check lets through: main product C, status A
        // and plan status C. The second entry fails all three, which the ompushreq message for row
        // [2] spells out.
        treeRow(order, "producttype", "C", "bizstatus", "A", "planstatus", "C");
        treeRow(order, "producttype", "A", "bizstatus", "B", "planstatus", "A");
        save(order);
        list = Host.openList("om_mftorder");
    }

    private ListSelectedRow selected(int index) {
        // A selection names both the bill pk and the tree entry pk, because the pushes work on
        // single entries. The index follows the order in which the entries were added.
        ListSelectedRow row = new ListSelectedRow(order.getPkValue());
        row.setEntryPrimaryKeyValue(order.getDynamicObjectCollection("treeentryentity").get(index).getPkValue());
        return row;
    }

    /** An audited component list of the order's first row, with one row. */
    static DynamicObject auditedComponentList(DynamicObject order) {
        DynamicObject components = BusinessDataServiceHelper.newDynamicObject("om_componentlist");
        components.set("billstatus", "C");
        components.set("orderentryid", order.getDynamicObjectCollection("treeentryentity").get(0).getPkValue());
        components.getDynamicObjectCollection("stockentry").addNew();
        return save(components);
    }

    private ConvertOpParameter shownParameter() {
        // Fails unless the last push opened the BOTP convert form, whose opparam custom parameter
        // holds the ConvertOpParameter as JSON.
        assertEquals("mft_botp_convertop", list.getShownForm().getFormId());
        return SerializationUtils.fromJsonString((String) list.getShownForm().getCustomParam("opparam"),
                ConvertOpParameter.class);
    }

    @Test
    void statusOperationsRefreshTheListOthersLeaveIt() {
        BillList billList = list.getControl("billlistap");
        int before = billList.getRefreshCount();
        list.invokeOperation("transmit");
        list.invokeOperation("calmaterial");
        // transmit and calmaterial each add exactly one refresh of the billlistap grid; save and
        // push add none.
        assertEquals(before + 2, billList.getRefreshCount());
        list.invokeOperation("save");
        list.invokeOperation("push");
        assertEquals(before + 2, billList.getRefreshCount());
    }

    @Test
    void pickPushChecksEachEntryThenOpensTheComponentListRows() {
        list.clickItem("ompushpick");
        assertEquals("请选择要执行的数据", list.getMessages().get(0).text);

        list.selectListRows(selected(0), selected(1));
        list.clickItem("ompushreq");
        // With both entries selected, the check fails on entry 2 alone, names bill OM-1 and lists
        // all three failed conditions in one detail line. Nothing opens, so one bad entry blocks
        // the whole push.
        assertEquals("委外工单： OM-1 第[2]行，产品类型不为主产品业务状态不为正常计划状态不为下达\n",
                list.getMessages().get(1).detail);
        assertNull(list.getShownForm());

        list.selectListRows(selected(0));
        list.clickItem("ompushtrans");
        // Entry 1 passes the check, but no component list exists yet, so there is nothing to push
        // and only a message appears.
        assertEquals("委外工单关联的委外组件清单不存在需要下推的数据。", list.getMessages().get(2).text);

        DynamicObject components = auditedComponentList(order);
        list.clickItem("ompushreturn");
        ConvertOpParameter parameter = shownParameter();
        // The component list is audited (billstatus C) and points at entry 1. The return push
        // therefore opens the convert form with one row: the component list pk and the pk of its
        // only stockentry row.
        assertEquals(1, parameter.getSelectedRows().size());
        assertEquals(components.getPkValue(), parameter.getSelectedRows().get(0).getPrimaryKeyValue());
        assertEquals(components.getDynamicObjectCollection("stockentry").get(0).getPkValue(),
                parameter.getSelectedRows().get(0).getEntryPrimaryKeyValue());
    }

    @Test
    void receivePushTakesThePurchaseOrderEntriesOfTheSelectedEntries() {
        list.selectListRows(selected(0));
        list.clickItem("ompushreceive");
        assertEquals("委外工单不存在下游采购订单数据。", list.getMessages().get(0).text);

        DynamicObject purOrder = BusinessDataServiceHelper.newDynamicObject("pm_purorderbill");
        purOrder.getDynamicObjectCollection("billentry").addNew()
                .set("mftorderentryid", order.getDynamicObjectCollection("treeentryentity").get(0).getPkValue());
        // This purchase line carries mftorderentryid 1L rather than entry 1's pk, and the
        // assertions expect only the first line to be taken.
        purOrder.getDynamicObjectCollection("billentry").addNew().set("mftorderentryid", 1L);
        save(purOrder);
        list.clickItem("ompushomcmplin");
        ConvertOpParameter parameter = shownParameter();
        assertEquals("pm_purorderbill", parameter.getSourceEntityNumber());
        assertEquals(1, parameter.getSelectedRows().size());
        assertEquals(purOrder.getDynamicObjectCollection("billentry").get(0).getPkValue(),
                parameter.getSelectedRows().get(0).getEntryPrimaryKeyValue());
        // The successful push adds no message beyond the earlier one.
        assertEquals(1, list.getMessages().size());
    }
}
