// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

/** One endpoint. The returned object becomes "data" in the response envelope (or use Backend.msg). */
public interface Handler {
    Object handle(Req r) throws ApiError;
}
