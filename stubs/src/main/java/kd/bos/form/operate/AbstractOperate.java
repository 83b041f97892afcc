// Stand-in for the platform host's (kd.bos) operation of a form: key, type and option.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    private final String operateKey;
    private final String type;
    private final OperateOption option = new OperateOption();

    protected AbstractOperate(String operateKey, String type) {
        this.operateKey = operateKey;
        this.type = type;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public OperateOption getOption() {
        return option;
    }
}
