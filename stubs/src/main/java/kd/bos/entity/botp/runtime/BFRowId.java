// Stand-in for the platform host's (kd.bos) key of a linked row: entity, row and bill.
package kd.bos.entity.botp.runtime;

public class BFRowId {
    private final String mainTableNumber;
    private final Long entryId;
    private final Long billId;

    public BFRowId(String mainTableNumber, Long entryId, Long billId) {
        this.mainTableNumber = mainTableNumber;
        this.entryId = entryId;
        this.billId = billId;
    }

    public String getMainTableNumber() {
        return mainTableNumber;
    }

    public Long getEntryId() {
        return entryId;
    }

    public Long getBillId() {
        return billId;
    }
}
