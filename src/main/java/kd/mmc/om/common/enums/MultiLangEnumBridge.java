/*
 * Keeps the default text, resource id and resource group of one enum label and resolves them
 * through ResManager on every call, so the text follows the language in effect at the time of the
 * call.
 */
package kd.mmc.om.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言枚举桥接：枚举名称按资源标识加载为当前语言的文本
 */
public class MultiLangEnumBridge {
    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType, new Object[0]);
    }
}
