// Stand-in for the platform host's (kd.bos) business exception, shown to the user as its message.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
