// Stand-in for the platform host's (kd.bos) permission service: answers from the grants saved in
// the store as "perm_grant" objects (user, org, entitynum, permitem); no grant, no permission.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    public static int checkPermission(Long userId, long orgId, String appId, String entityNum, String permItemId) {
        QFilter filter = grantFilter(userId, entityNum, permItemId).and(new QFilter("org", "=", orgId));
        return Store.find("perm_grant", new QFilter[] {filter}).isEmpty() ? 0 : 1;
    }

    public static List<Long> getAllPermissionOrgs(Long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : Store.find("perm_grant", new QFilter[] {grantFilter(userId, entityNum, permItemId)})) {
            orgs.add(grant.getLong("org"));
        }
        return orgs;
    }

    public static void clearAllCache() {
    }

    private static QFilter grantFilter(Long userId, String entityNum, String permItemId) {
        return new QFilter("user", "=", userId).and(new QFilter("entitynum", "=", entityNum))
                .and(new QFilter("permitem", "=", permItemId));
    }
}
