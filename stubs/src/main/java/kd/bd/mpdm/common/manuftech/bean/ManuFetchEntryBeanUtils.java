// Stand-in for the master data app's (kd.bd.mpdm) builder of operation time ranges.
package kd.bd.mpdm.common.manuftech.bean;

import java.util.Date;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;

public class ManuFetchEntryBeanUtils {
    /** The range from the earliest row's start to the latest row's finish; the report date where a row lacks one. */
    public static ManuFetchEntryBean buildBean(Long oprEntryId, Optional<DynamicObject> min, Optional<DynamicObject> max,
            Date reportDate) {
        ManuFetchEntryBean bean = new ManuFetchEntryBean();
        bean.setOprEntry(oprEntryId);
        bean.setMin(min.map(row -> row.getDate("repactualbegintime")).orElse(reportDate));
        bean.setMax(max.map(row -> row.getDate("repactualfinishtime")).orElse(reportDate));
        return bean;
    }
}
