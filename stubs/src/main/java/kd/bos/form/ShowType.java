// Stand-in for the platform host's (kd.bos) ways to show a form.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NonModal
}
