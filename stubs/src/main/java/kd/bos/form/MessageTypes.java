// Stand-in for the platform host's (kd.bos) message kinds.
package kd.bos.form;

public enum MessageTypes {
    Default
}
