// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Test-only control endpoints under /stub/ (the real back-end has nothing like them). */
final class AdminApi {
    private AdminApi() {}

    static void register(Backend b) {
        Store st = b.store;
        // expire one token (body or query "token"), or every token when none is given
        b.admin("POST", "expireToken", r -> {
            String t = r.s("token") != null ? r.s("token") : r.q("token");
            if (t == null || t.isBlank()) {
                int n = st.tokens.size();
                st.tokens.clear();
                return Backend.msg(n, "all tokens expired");
            }
            boolean known = st.tokens.containsKey(t.trim());
            st.expireToken(t.trim());
            return Backend.msg(known ? 1 : 0, known ? "token expired" : "unknown token");
        });
        // set the latest release reported by version/check: ?code=&name=&force=0|1&min=
        b.admin("POST", "version", r -> {
            if (r.qi("code") != null) st.latestVersionCode = r.qi("code");
            if (r.q("name") != null) st.latestVersionName = r.q("name");
            if (r.qi("force") != null) st.forceUpdate = r.qi("force");
            if (r.qi("min") != null) st.minVersionCode = r.qi("min");
            JsonObject o = new JsonObject();
            o.addProperty("version_code", st.latestVersionCode);
            o.addProperty("version_name", st.latestVersionName);
            o.addProperty("force", st.forceUpdate);
            o.addProperty("min", st.minVersionCode);
            return o;
        });
        // answer the next request to app path ?path= (e.g. goods/list) only after ?ms= milliseconds
        b.admin("POST", "delay", r -> {
            b.delays.put(r.q("path"), (long) r.qi("ms"));
            return Backend.msg(null, "delayed");
        });
        // latest SMS code for ?mobile=&scene= (either may be left out)
        b.admin("GET", "lastSms", r -> {
            List<Store.Sms> all = new ArrayList<>(st.sms);
            for (int i = all.size() - 1; i >= 0; i--) {
                Store.Sms s = all.get(i);
                if ((r.q("mobile") == null || r.q("mobile").equals(s.mobile)) && (r.q("scene") == null || r.q("scene").equals(s.scene))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("mobile", s.mobile);
                    o.addProperty("scene", s.scene);
                    o.addProperty("code", s.code);
                    o.addProperty("used", s.used);
                    o.addProperty("sent_at", Store.fmt(s.sentAt));
                    return o;
                }
            }
            throw new ApiError(404, "no sms sent for that mobile/scene");
        });
    }
}
