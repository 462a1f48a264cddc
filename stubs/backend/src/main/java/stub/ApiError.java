// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

/** A business error: answered as HTTP 200 {"code":code,"message":message,"data":null}. */
public class ApiError extends Exception {
    private static final long serialVersionUID = 1L;
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
