// Stand-in for the platform host's (kd.bos) operation service: runs an operation (save, submit,
// audit, unaudit, delete; kd.bos.host.Host.runOperation) on each given bill of an entity.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;

public class OperationServiceHelper {
    /**
     * Here option is ignored and every bill counts as a success; the platform reports failed bills
     * in the result.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objects,
            OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject object : objects) {
            Host.runOperation(object, operationKey);
            result.getSuccessPkIds().add(object.getPkValue());
        }
        return result;
    }
}
