// Stand-in for the platform host's (kd.bos) organization views (purchase, production, inventory, accounting).
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_PURCHASE("02");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
