// Stand-in for the master data app's (kd.bd.mpdm) organization helper: the orgs of a view (a
// bos_org flag per view type) that the current user is granted on the form (perm_grant objects).
package kd.bd.mpdm.common.mftorder.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgHelper {
    /** The view permission item. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static Long getDefaultOrg(String entityId, String viewType) {
        List<Long> orgs = getHasPermissionOrg(entityId, viewType);
        return orgs.isEmpty() ? null : orgs.get(0);
    }

    public static List<Long> getHasPermissionOrg(String entityId, String viewType) {
        List<Long> granted = PermissionServiceHelper.getAllPermissionOrgs(RequestContext.get().getCurrUserId(), null,
                entityId, VIEW_PERM_ITEM);
        QFilter filter = new QFilter("id", "in", granted).and(new QFilter(viewField(viewType), "=", Boolean.TRUE));
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", new QFilter[] {filter})) {
            orgs.add(org.getLong("id"));
        }
        return orgs;
    }

    /** The bos_org flag of an org view: "02" purchase. */
    private static String viewField(String viewType) {
        if ("02".equals(viewType)) {
            return "fispurchase";
        }
        throw new IllegalArgumentException("Unknown org view " + viewType);
    }
}
