/*
 * Checks the lookups of four order enums. For every constant, the code-to-name lookup gives back
 * its name, and for all but ChangeTypeEnum the name-to-code lookup gives back its code. A few
 * fixed pairs pin concrete codes. Unknown codes, unknown names and a null code give null instead
 * of throwing.
 */
package kd.mmc.om.formplugin.order.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The four enums give each code's localized name and each name's code. */
class OrderEnumsTest {

    @Test
    void codesAndNamesMapBothWays() {
        for (ManuBillBizStatusEnum e : ManuBillBizStatusEnum.values()) {
            assertEquals(e.getName(), ManuBillBizStatusEnum.getName(e.getValue()));
            assertEquals(e.getValue(), ManuBillBizStatusEnum.getValue(e.getName()));
        }
        for (ManuBillPlanStatusEnum e : ManuBillPlanStatusEnum.values()) {
            assertEquals(e.getName(), ManuBillPlanStatusEnum.getName(e.getValue()));
            assertEquals(e.getValue(), ManuBillPlanStatusEnum.getValue(e.getName()));
        }
        for (ManuBillProductTypeEnum e : ManuBillProductTypeEnum.values()) {
            assertEquals(e.getName(), ManuBillProductTypeEnum.getName(e.getValue()));
            assertEquals(e.getValue(), ManuBillProductTypeEnum.getValue(e.getName()));
        }
        for (ChangeTypeEnum e : ChangeTypeEnum.values()) {
            // ChangeTypeEnum is checked only from code to name.
            assertEquals(e.getName(), ChangeTypeEnum.getName(e.getValue()));
        }
        // The order list fixture's first tree row uses these same codes, product type C and plan
        // status C.
        assertEquals("挂起", ManuBillBizStatusEnum.getName("B"));
        assertEquals("C", ManuBillPlanStatusEnum.getValue("下达"));
        assertEquals("主产品", ManuBillProductTypeEnum.getName("C"));
        assertEquals("取消", ChangeTypeEnum.getName("C"));
    }

    @Test
    void unknownCodeOrNameGivesNull() {
        assertNull(ManuBillBizStatusEnum.getName("Z"));
        // A null code is checked only for the business status enum.
        assertNull(ManuBillBizStatusEnum.getName(null));
        assertNull(ManuBillBizStatusEnum.getValue("unknown"));
        assertNull(ManuBillPlanStatusEnum.getName("Z"));
        assertNull(ManuBillPlanStatusEnum.getValue("unknown"));
        assertNull(ManuBillProductTypeEnum.getName("Z"));
        assertNull(ManuBillProductTypeEnum.getValue("unknown"));
        assertNull(ChangeTypeEnum.getName("Z"));
    }
}
