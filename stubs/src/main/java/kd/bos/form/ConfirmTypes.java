// Stand-in for the platform host's (kd.bos) confirm box kinds.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
