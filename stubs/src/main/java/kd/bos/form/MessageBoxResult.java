// Stand-in for the platform host's (kd.bos) answers to a confirm box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
