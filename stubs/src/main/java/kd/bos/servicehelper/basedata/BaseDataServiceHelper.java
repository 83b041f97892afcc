// Stand-in for the platform host's (kd.bos) base data sharing service.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {
    /**
     * The base data an org may use: what it created, and what is assigned to it (bos_assigndata
     * rows: entitynumber, dataid, useorg).
     */
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        QFilter assigned = new QFilter("entitynumber", "=", entityNumber);
        assigned.and(new QFilter("useorg", "=", orgId));
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("bos_assigndata", "dataid", new QFilter[] {assigned})) {
            ids.add(row.get("dataid"));
        }
        return new QFilter("createorg", "=", orgId).or(new QFilter("id", "in", ids));
    }
}
