/*
 * Maps each change type to a one-letter code and a localized label loaded through its bridge, with
 * a static lookup from code to label.
 */
package kd.mmc.om.formplugin.order.enums;

import kd.mmc.om.common.enums.MultiLangEnumBridge;

/**
 * 变更类型枚举
 */
public enum ChangeTypeEnum {


    NEW(new MultiLangEnumBridge("新增","ChangeTypeEnum_0", "mmc-om-formplugin"),"A"),
    MODIFY(new MultiLangEnumBridge("修改","ChangeTypeEnum_1", "mmc-om-formplugin"),"B"),
    CANCEL(new MultiLangEnumBridge("取消","ChangeTypeEnum_2", "mmc-om-formplugin"),"C");

    private MultiLangEnumBridge bridge;
    private String value;

    ChangeTypeEnum(MultiLangEnumBridge bridge, String value) {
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
     * Scans every constant without breaking, so a later match would overwrite an earlier one; the
     * codes are distinct, so at most one matches. Returns null for an unknown or null code.
     */
    public static String getName(String value) {
        String name = null;
        for (ChangeTypeEnum attr : ChangeTypeEnum.values()) {
            if (attr.getValue().equals(value)) {
                name = attr.getName();
            }
        }
        return name;
    }
}
