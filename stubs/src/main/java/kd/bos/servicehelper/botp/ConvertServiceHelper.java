// Stand-in for the platform host's (kd.bos) conversion service: a push of the chosen source rows
// by the conversion rule from the source entity to the target (kd.bos.host.Convert runs it), and
// a push that saves the new target bills; a push may carry custom parameters for the rule's plug-ins.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.host.Convert;
import kd.bos.host.Store;

public class ConvertServiceHelper {
    public static List<DynamicObject> push(String sourceEntity, String targetEntity, List<ListSelectedRow> selectedRows) {
        return Convert.push(sourceEntity, targetEntity, selectedRows);
    }

    public static List<DynamicObject> push(String sourceEntity, String targetEntity, List<ListSelectedRow> selectedRows,
            Map<String, String> customParams) {
        return Convert.push(sourceEntity, targetEntity, selectedRows, customParams);
    }

    /** The ids of the saved target bills. */
    public static List<Long> pushAndSave(String sourceEntity, String targetEntity, List<ListSelectedRow> selectedRows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject target : push(sourceEntity, targetEntity, selectedRows)) {
            Store.save(target);
            ids.add(Store.toLong(target.getPkValue()));
        }
        return ids;
    }
}
