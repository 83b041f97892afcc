// Stand-in for the platform host's (kd.bos) listener of a bill list's binding.
package kd.bos.form.events;

public interface BeforeBindDataListener {
    void beforeBindData(BeforeBindDataEvent e);
}
