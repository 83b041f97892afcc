/*
 * Bill statuses, each pairing a localized label with its stored code; MftOrderServiceImpl writes
 * the SAVE code A as the status of new orders.
 */
package kd.mmc.om.common.enums;

/**
 * 单据状态
 */
public enum StatusEnum {

    SAVE(new MultiLangEnumBridge("暂存", "StatusEnum_0", "mmc-om-common"), "A"),
    SUBMIT(new MultiLangEnumBridge("已提交", "StatusEnum_1", "mmc-om-common"), "B"),
    AUDITED(new MultiLangEnumBridge("已审核", "StatusEnum_2", "mmc-om-common"), "C");

    private MultiLangEnumBridge bridge;
    private String code;

    StatusEnum(MultiLangEnumBridge bridge, String code) {
        this.bridge = bridge;
        this.code = code;
    }

    public String getName() {
        // Resolved on each call, not stored, so the label matches the current language.
        return bridge.loadKDString();
    }

    public String getCode() {
        return code;
    }
}
