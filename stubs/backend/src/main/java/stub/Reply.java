// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

/** A handler result carrying a custom envelope message (see Backend.msg). */
public final class Reply {
    public final Object data;
    public final String message;

    public Reply(Object data, String message) {
        this.data = data;
        this.message = message;
    }
}
