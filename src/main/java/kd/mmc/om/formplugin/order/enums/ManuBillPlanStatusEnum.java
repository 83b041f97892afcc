/*
 * Planning status of a production order: plan, plan confirmed, released and closed, coded A to D
 * in that order, with localized labels and lookups between code and label.
 */
package kd.mmc.om.formplugin.order.enums;

import kd.mmc.om.common.enums.MultiLangEnumBridge;

/**
 * 生产令计划状态
 */
public enum ManuBillPlanStatusEnum {
    PLAN(new MultiLangEnumBridge("计划","ManuBillPlanStatusEnum_0", "mmc-om-formplugin"), "A"),
    PLANSURE(new MultiLangEnumBridge("计划确认","ManuBillPlanStatusEnum_1", "mmc-om-formplugin"), "B"),
    TRANSMIT(new MultiLangEnumBridge("下达","ManuBillPlanStatusEnum_2", "mmc-om-formplugin"), "C"),
    CLOSED(new MultiLangEnumBridge("关闭","ManuBillPlanStatusEnum_3", "mmc-om-formplugin"), "D");

    private String value;
    private MultiLangEnumBridge bridge = null;

    ManuBillPlanStatusEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * The first matching code wins, and an unknown or null code gives null. For example, "C"
     * returns the released label.
     */
    public static String getName(String value) {
        String name = null;
        for (ManuBillPlanStatusEnum attr : ManuBillPlanStatusEnum.values()) {
            if (attr.getValue().equals(value)) {
                name = attr.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Reverse lookup by display text; it depends on the label as loaded for the current language
     * and returns null when nothing matches.
     */
    public static String getValue(String name) {
        String value = null;
        for (ManuBillPlanStatusEnum attr : ManuBillPlanStatusEnum.values()) {
            if (attr.getName().equals(name)) {
                value = attr.getValue();
                break;
            }
        }
        return value;
    }
}
