// Stand-in for the platform host's (kd.bos) form operation.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, String type) {
        super(operateKey, type);
    }
}
