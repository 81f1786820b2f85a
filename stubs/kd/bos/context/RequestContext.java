/*
 * Stand-in for the host platform: the user the host runs the request for. The host sets it once.
 */
package kd.bos.context;

public class RequestContext {
    private static RequestContext current;
    private final long userId;

    private RequestContext(long userId) {
        this.userId = userId;
    }

    /** Set by the host before it calls the plug-in. */
    public static void set(long userId) {
        current = new RequestContext(userId);
    }

    public static RequestContext get() {
        return current;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }
}
