// Stand-in for the master data app's (kd.bd.mpdm) builder of operation time ranges.
package kd.bd.mpdm.common.manuftech.bean;

import java.util.Date;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;

public class ManuFetchEntryBeanUtils {
    public static ManuFetchEntryBean buildBean(Long oprEntryId, Optional<DynamicObject> min, Optional<DynamicObject> max,
            Date reportDate) {
        // TODO(plans and reports issue): the range from the earliest start to the latest finish.
        throw new UnsupportedOperationException("TODO(plans and reports issue): operation time range");
    }
}
