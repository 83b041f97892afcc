// Stand-in for the platform host's (kd.bos) result of an operation: the keys of the bills it ran on.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
