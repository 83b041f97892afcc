// Stand-in for the platform host's (kd.bos) conversion / write-back plug-in event.
package kd.bos.entity.botp.plugin.args;

import kd.bos.orm.query.QFilter;

public class AfterBuildDrawFilterEventArgs {
    private QFilter plugFilter;

    public QFilter getPlugFilter() {
        return plugFilter;
    }

    public void setPlugFilter(QFilter plugFilter) {
        this.plugFilter = plugFilter;
    }
}
