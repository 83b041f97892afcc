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
        // The orgs of the from view related to the org (bos_orgrelation: fromorg, fromviewtype, toorg, toviewtype).
        return relatedOrgs("toorg", orgId, fromViewType, viewType, "fromorg");
    }

    public static Map<String, Object> getCompanyByOrg(Long orgId, boolean onlyCompany, boolean includeSelf) {
        // The nearest org flagged iscompany, going up the bos_org parents (the org itself first if included).
        kd.bos.dataentity.entity.DynamicObject org = kd.bos.host.Store.load("bos_org", orgId);
        if (org != null && !includeSelf) {
            org = org.getDynamicObject("parent");
        }
        while (org != null && !org.getBoolean("iscompany")) {
            org = org.getDynamicObject("parent") == null ? null
                    : kd.bos.host.Store.load("bos_org", org.getDynamicObject("parent").getPkValue());
        }
        Map<String, Object> company = new java.util.HashMap<>();
        if (org != null) {
            company.put("id", org.getLong("id"));
            company.put("number", org.getString("number"));
            company.put("name", org.getString("name"));
        }
        return company;
    }

    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long fromOrgId, boolean includeSelf) {
        List<Long> ids = relatedOrgs("fromorg", fromOrgId, fromViewType, toViewType, "toorg");
        if (includeSelf && !ids.contains(fromOrgId)) {
            ids.add(0, fromOrgId);
        }
        return ids;
    }

    private static List<Long> relatedOrgs(String byField, long orgId, String fromViewType, String toViewType,
            String resultField) {
        List<Long> ids = new java.util.ArrayList<>();
        kd.bos.orm.query.QFilter[] filters = {new kd.bos.orm.query.QFilter(byField, "=", orgId),
            new kd.bos.orm.query.QFilter("fromviewtype", "=", fromViewType),
            new kd.bos.orm.query.QFilter("toviewtype", "=", toViewType)};
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.host.Store.query("bos_orgrelation", resultField, filters, null)) {
            ids.add(row.getLong(resultField));
        }
        return ids;
    }
}
