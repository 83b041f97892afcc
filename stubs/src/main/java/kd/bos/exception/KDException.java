// Stand-in for the platform host's (kd.bos) exception with an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
    }
}
