package kd.mmc.om.common.order.consts;

/**
 * 委外工单变更字段常量
 */
public class OmManuBillConsts {

    public static String[] getEntryFields(String changeType) {
        // TODO(order changes issue): the entry fields a change row of this type may edit.
        throw new UnsupportedOperationException("TODO(order changes issue): entry fields");
    }

    public static String[] getOtherFields() {
        // TODO(order changes issue): the fields locked on modify and cancel rows.
        throw new UnsupportedOperationException("TODO(order changes issue): other fields");
    }
}
