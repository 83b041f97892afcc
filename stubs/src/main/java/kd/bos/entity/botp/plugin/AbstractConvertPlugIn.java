// Stand-in for the platform host's (kd.bos) base of conversion rule plug-ins: the engine's events
// in the order it sends them, all empty here, and the push's option (its custom parameters).
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;

/**
 * Holds the source and target main types set through setContext and an option that starts with no
 * variables; every event hook is an empty method for subclasses to override.
 */
public abstract class AbstractConvertPlugIn {
    private MainEntityType srcMainType;
    private MainEntityType tgtMainType;
    private final OperateOption option = new OperateOption();

    public void setContext(MainEntityType srcMainType, MainEntityType tgtMainType) {
        this.srcMainType = srcMainType;
        this.tgtMainType = tgtMainType;
    }

    public MainEntityType getSrcMainType() {
        return srcMainType;
    }

    public MainEntityType getTgtMainType() {
        return tgtMainType;
    }

    public OperateOption getOption() {
        return option;
    }

    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
    }

    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
    }

    public void afterBuildRowCondition(AfterBuildRowConditionEventArgs e) {
    }

    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
    }

    public void beforeGetSourceData(BeforeGetSourceDataEventArgs e) {
    }

    public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
    }

    public void beforeCreateTarget(BeforeCreateTargetEventArgs e) {
    }

    public void afterCreateTarget(AfterCreateTargetEventArgs e) {
    }

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    public void afterCreateLink(AfterCreateLinkEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
