// Stand-in for the platform host's (kd.bos) organization service.
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.Map;

import kd.bos.org.model.OrgRelationParam;

public class OrgUnitServiceHelper {
    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        // TODO(stock issue): answer from the org relations saved in the store.
        throw new UnsupportedOperationException("TODO(stock issue): org relations");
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
