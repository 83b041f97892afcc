// Stand-in for the master data app's (kd.bd.mpdm) organization helper.
package kd.bd.mpdm.common.mftorder.helper;

import java.util.List;

public class OrgHelper {
    public static Long getDefaultOrg(String entityId, String viewType) {
        // TODO(quotas issue): the user's default org of the view, from the store.
        throw new UnsupportedOperationException("TODO(quotas issue): default org");
    }

    public static List<Long> getHasPermissionOrg(String entityId, String viewType) {
        // TODO(quotas issue): the orgs of the view the user has permission for.
        throw new UnsupportedOperationException("TODO(quotas issue): permitted orgs");
    }
}
