// Stand-in for the master data app's (kd.bd.mpdm) time range of an operation row.
package kd.bd.mpdm.common.manuftech.bean;

import java.util.Date;

public class ManuFetchEntryBean {
    private Long oprEntry;
    private Date min;
    private Date max;

    public Long getOprEntry() {
        return oprEntry;
    }

    public void setOprEntry(Long oprEntry) {
        this.oprEntry = oprEntry;
    }

    public Date getMin() {
        return min;
    }

    public void setMin(Date min) {
        this.min = min;
    }

    public Date getMax() {
        return max;
    }

    public void setMax(Date max) {
        this.max = max;
    }
}
