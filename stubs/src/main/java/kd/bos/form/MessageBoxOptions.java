// Stand-in for the platform host's (kd.bos) buttons of a confirm box.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel, YesNo
}
