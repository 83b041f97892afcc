/*
 * Field name lists used when changing outsourcing orders, handed out as copies so callers cannot
 * alter the shared arrays.
 */
package kd.mmc.om.common.order.consts;

/**
 * 委外工单变更字段常量
 */
public class OmManuBillConsts {

    /**
     * 修改行（变更类型 "a"）仍可编辑的分录字段
     */
    private static final String[] MODIFY_ENTRY_FIELDS = {"qty", "planbegintime", "planendtime", "planpreparetime"};

    /**
     * 修改、取消行点击时锁定的分录明细字段
     */
    private static final String[] OTHER_FIELDS = {"entrymaterial", "entrybatchno", "entryauxproperty", "entryunit",
            "entryinwardept", "entrywarehouse", "entrylocation", "entryiscontrolqty", "entryinwarmax", "entryinwarmin",
            "entryrcvinhighlimit", "entryrcvinlowlimit", "entryoutputoperation"};

    /**
     * Only change type "a" has editable fields; any other type, null included, gets an empty
     * array.
     */
    public static String[] getEntryFields(String changeType) {
        if ("a".equals(changeType)) {
            return MODIFY_ENTRY_FIELDS.clone();
        }
        return new String[0];
    }

    public static String[] getOtherFields() {
        return OTHER_FIELDS.clone();
    }
}
