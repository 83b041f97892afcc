/*
 * Pushes chosen source entry rows to a target bill type, runs one named operation on the bills
 * produced, and reports the outcome in a ReturnResultInfo. The param map is handed to the push
 * unchanged. The result lists only the ids that passed the operation.
 */
package kd.mmc.om.business.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mmc.om.business.pojo.ReturnResultInfo;

/**
 * 按源单分录下推生成目标单据
 */
public class BotpHelper {

    public static ReturnResultInfo botpGenerateTargetBill(Map<Long, Long> sourceIdMap, String srcEntity,
            String srcEntryEntity, String tgtEntity, String tgtEntryEntity, String operation, Map<String, String> param) {
        // 源单分录ID -> 源单ID
        List<ListSelectedRow> selectedRows = new ArrayList<>(sourceIdMap.size());
        for (Map.Entry<Long, Long> source : sourceIdMap.entrySet()) {
            // The selected row is keyed by the source bill id; the entry key and entry id narrow
            // it to a single entry row.
            ListSelectedRow row = new ListSelectedRow(source.getValue());
            row.setEntryEntityKey(srcEntryEntity);
            row.setEntryPrimaryKeyValue(source.getKey());
            selectedRows.add(row);
        }
        // 下推（自定义参数交给转换规则插件），再对目标单执行指定操作
        List<DynamicObject> targets = ConvertServiceHelper.push(srcEntity, tgtEntity, selectedRows, param);
        List<Object> targetIds = OperationServiceHelper.executeOperate(operation, tgtEntity,
                targets.toArray(new DynamicObject[0]), new OperateOption()).getSuccessPkIds();
        ReturnResultInfo resultInfo = new ReturnResultInfo();
        // Success means at least one pushed bill passed the operation, so a partial failure still
        // counts as success and lists only the bills that passed.
        resultInfo.setSuccess(!targetIds.isEmpty());
        resultInfo.getSuccessList().addAll(targetIds);
        if (targetIds.isEmpty()) {
            // The message is set only when nothing passed; otherwise it stays null.
            resultInfo.setMessage(ResManager.loadKDString("未生成目标单据。", "BotpHelper_0", "mmc-om-business"));
        }
        return resultInfo;
    }
}
