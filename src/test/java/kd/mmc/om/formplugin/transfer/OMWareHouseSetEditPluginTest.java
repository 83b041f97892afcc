/*
 * Checks the om_warehouseset bill's save checks and the preconditions of its F7 fields. A
 * warehouse with locations turned on and one location row is saved first. The test then asserts
 * each refusal in the order the fields must be filled, sets the fields, and checks that the
 * location F7 is limited to that warehouse's locations.
 */
package kd.mmc.om.formplugin.transfer;

import static kd.mmc.om.TestData.row;
import static kd.mmc.om.TestData.save;
import static kd.mmc.om.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.mmc.om.TestData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Save needs the inbound warehouse (and a location when it has them); F7 order; locations of the warehouse. */
class OMWareHouseSetEditPluginTest {

    /**
     * Returns the text of the newest message; it throws if the view has no messages.
     */
    private static String last(BillView view) {
        return view.getMessages().get(view.getMessages().size() - 1).text;
    }

    @Test
    void saveChecksAndF7Order() {
        Host.reset();
        DynamicObject location = saved("bd_location", "number", "L1");
        DynamicObject warehouse = BusinessDataServiceHelper.newDynamicObject("bd_warehouse");
        // Turning on isopenlocation makes the inbound location required on save, and it fills the
        // location F7 from the warehouse's entryentity.
        warehouse.set("isopenlocation", true);
        row(warehouse, "entryentity", "location", location);
        save(warehouse);
        BillView view = Host.openBill("om_warehouseset");
        // With every field empty, save is refused for the missing inbound warehouse.
        assertFalse(view.invokeOperation("save"));
        assertEquals("请选择调入仓库后保存", last(view));
        assertNull(view.clickF7("supplier", -1));
        assertEquals("请先选择\"生产组织\"。", last(view));
        // The inbound org F7 also returns null here; no message is checked for it.
        assertNull(view.clickF7("inorg", -1));
        assertNull(view.clickF7("inwarehouse", -1));
        assertEquals("请先选择\"调入组织\"。", last(view));
        assertNull(view.clickF7("inlocation", -1));
        assertEquals("请先录入\"调入仓库\"。", last(view));

        view.getModel().setValue("orgfield", saved("bos_org"));
        view.getModel().setValue("inorg", saved("bos_org"));
        // The warehouse is set by its primary key rather than as an object.
        view.getModel().setValue("inwarehouse", warehouse.getPkValue());
        assertTrue(view.clickF7("supplier", -1) != null && view.clickF7("inwarehouse", -1) != null);
        // The location F7 is filtered to the ids in the warehouse's location rows, one id here.
        QFilter locations = view.clickF7("inlocation", -1).getListFilterParameter().getQFilters().get(0);
        assertEquals(Collections.singletonList(location.getPkValue()), locations.getValue());
        // With a warehouse that has locations but no location chosen, save is still refused.
        assertFalse(view.invokeOperation("save"));
        assertEquals("\"调入仓库\"启用仓位，\"调入仓位\"必录。", last(view));
        view.getModel().setValue("inlocation", location);
        assertTrue(view.invokeOperation("save"));
    }
}
