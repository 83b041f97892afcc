// Stand-in for the platform host's (kd.bos) multi base data field editor.
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class MulBasedataEdit extends BasedataEdit {
    public MulBasedataEdit(String key, IFormView view) {
        super(key, view);
    }
}
