/*
 * Business status of a production order, stored as codes A to D, each paired with a localized
 * label. Static helpers translate between code and label in both directions.
 */
package kd.mmc.om.formplugin.order.enums;

import kd.mmc.om.common.enums.MultiLangEnumBridge;

/**
 * 生产令业务状态
 */
public enum ManuBillBizStatusEnum {

    NORMAL(new MultiLangEnumBridge("正常", "ManuBillBizStatusEnum_0","mmc-om-formplugin"), "A"), HANGUP(new MultiLangEnumBridge("挂起", "ManuBillBizStatusEnum_1", "mmc-om-formplugin"), "B"),
    CLOSE(new MultiLangEnumBridge("关闭", "ManuBillBizStatusEnum_2" , "mmc-om-formplugin"), "C"),
    ENDCASE(new MultiLangEnumBridge("结案", "ManuBillBizStatusEnum_3", "mmc-om-formplugin"), "D");
    private String value;
    private MultiLangEnumBridge bridge = null;

    ManuBillBizStatusEnum(MultiLangEnumBridge bridge,String value) {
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
     * Stops at the first constant whose code equals the argument. It returns null when none does,
     * including for a null argument, because equals is called on the stored code.
     */
    public static String getName(String value) {
        String name = null;
        for (ManuBillBizStatusEnum attr : ManuBillBizStatusEnum.values()) {
            if (attr.getValue().equals(value)) {
                name = attr.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Compares against the label as loaded in the current language, so a label stored in another
     * language finds nothing and yields null.
     */
    public static String getValue(String name) {
        String value = null;
        for (ManuBillBizStatusEnum attr : ManuBillBizStatusEnum.values()) {
            if (attr.getName().equals(name)) {
                value = attr.getValue();
                break;
            }
        }
        return value;
    }
}
