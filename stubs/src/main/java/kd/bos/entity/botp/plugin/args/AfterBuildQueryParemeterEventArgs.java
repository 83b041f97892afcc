// Stand-in for the platform host's (kd.bos) conversion / write-back plug-in event.
package kd.bos.entity.botp.plugin.args;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class AfterBuildQueryParemeterEventArgs {
    private final List<QFilter> qFilters;

    public AfterBuildQueryParemeterEventArgs(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
