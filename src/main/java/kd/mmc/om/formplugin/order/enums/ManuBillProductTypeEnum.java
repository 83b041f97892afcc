/*
 * Product nature of a production order line, with a localized label per constant and lookups
 * between code and label.
 */
package kd.mmc.om.formplugin.order.enums;

import kd.mmc.om.common.enums.MultiLangEnumBridge;

/**
 * 生产令明细产品性质
 */
public enum ManuBillProductTypeEnum {

    /**
     * Codes do not follow declaration order: the main product is C while joint and by-products are
     * A and B, so ordinal and code must not be swapped for each other.
     */
    MAIN(new MultiLangEnumBridge("主产品","ManuBillProductTypeEnum_0", "mmc-om-formplugin"), "C"),
    LINK(new MultiLangEnumBridge("联产品","ManuBillProductTypeEnum_1", "mmc-om-formplugin"), "A"),
    VICE(new MultiLangEnumBridge("副产品","ManuBillProductTypeEnum_2", "mmc-om-formplugin"), "B");

    private MultiLangEnumBridge bridge;
    private String value;

    ManuBillProductTypeEnum(MultiLangEnumBridge bridge, String value) {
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
     * For example, "A" matches LINK and returns its label; an unmatched or null code returns null.
     */
    public static String getName(String value) {
        String name = null;
        for (ManuBillProductTypeEnum attr : ManuBillProductTypeEnum.values()) {
            if (attr.getValue().equals(value)) {
                name = attr.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Matches the loaded label, not the code, and returns null if none matches.
     */
    public static String getValue(String name) {
        String value = null;
        for (ManuBillProductTypeEnum attr : ManuBillProductTypeEnum.values()) {
            if (attr.getName().equals(name)) {
                value = attr.getValue();
                break;
            }
        }
        return value;
    }
}
