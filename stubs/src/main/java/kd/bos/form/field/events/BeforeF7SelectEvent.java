// Stand-in for the platform host's (kd.bos) event before a base data list (F7) opens.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private final int row;
    private final IDataEntityProperty property;
    private final FormShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, int row, IDataEntityProperty property,
            FormShowParameter formShowParameter) {
        super(source);
        this.row = row;
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public int getRow() {
        return row;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
