// Stand-in for the platform host's (kd.bos) listener before a base data list (F7) opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
