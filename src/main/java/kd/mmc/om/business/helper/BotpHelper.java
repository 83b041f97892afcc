package kd.mmc.om.business.helper;

import java.util.Map;

import kd.mmc.om.business.pojo.ReturnResultInfo;

/**
 * 按源单分录下推生成目标单据
 */
public class BotpHelper {

    public static ReturnResultInfo botpGenerateTargetBill(Map<Long, Long> sourceIdMap, String srcEntity,
            String srcEntryEntity, String tgtEntity, String tgtEntryEntity, String operation, Map<String, String> param) {
        // TODO(quotas issue): push the source rows and save the target bills.
        throw new UnsupportedOperationException("TODO(quotas issue): push to target bills");
    }
}
