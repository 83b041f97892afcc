// Stand-in for the platform host's (kd.bos) event before a bill list binds its data.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeBindDataEvent extends EventObject {
    public BeforeBindDataEvent(Object source) {
        super(source);
    }
}
