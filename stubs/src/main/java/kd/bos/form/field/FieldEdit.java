// Stand-in for the platform host's (kd.bos) field editor.
package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public FieldEdit(String key, IFormView view) {
        super(key, view);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    /**
     * This stub only stores the flag, while the platform also tells the client.
     */
    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
