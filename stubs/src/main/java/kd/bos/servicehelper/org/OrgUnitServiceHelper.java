// Stand-in for the platform host's (kd.bos) organization service.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        // Org relations are bos_orgrelation objects: fromorg, toorg, fromviewtype, toviewtype, number.
        boolean toOrgs = !"fromorg".equals(param.getDirectViewType());
        QFilter filter = new QFilter(toOrgs ? "fromorg" : "toorg", "=", param.getOrgId());
        filter.and(new QFilter("fromviewtype", "=", param.getFromViewType()));
        filter.and(new QFilter("toviewtype", "=", param.getToViewType()));
        if (param.getNumber() != null) {
            filter.and(new QFilter("number", "=", param.getNumber()));
        }
        List<Long> ids = new ArrayList<>();
        if (param.isIncludeSelf()) {
            ids.add(param.getOrgId());
        }
        for (DynamicObject relation : BusinessDataServiceHelper.load("bos_orgrelation", "", new QFilter[] {filter})) {
            Long id = relation.getDynamicObject(toOrgs ? "toorg" : "fromorg").getLong("id");
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static List<Long> getFromOrgs(String viewType, long orgId, String fromViewType) {
        // TODO(plans and reports issue): answer from the org relations saved in the store.
        throw new UnsupportedOperationException("TODO(plans and reports issue): org relations");
    }

    public static Map<String, Object> getCompanyByOrg(Long orgId, boolean onlyCompany, boolean includeSelf) {
        // TODO(plans and reports issue): answer from the org relations saved in the store.
        throw new UnsupportedOperationException("TODO(plans and reports issue): org relations");
    }

    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long fromOrgId, boolean includeSelf) {
        // TODO(plans and reports issue): answer from the org relations saved in the store.
        throw new UnsupportedOperationException("TODO(plans and reports issue): org relations");
    }
}
