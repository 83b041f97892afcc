// Stand-in for the platform host's (kd.bos) request context: the current user, which a caller sets.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    /**
     * One context shared by all threads here, unlike the platform, where each request thread has
     * its own.
     */
    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
