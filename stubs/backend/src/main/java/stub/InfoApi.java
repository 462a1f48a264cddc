// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** Protocol texts (#30–#33) and the version check (#23). */
final class InfoApi {
    private InfoApi() {}

    static void register(Backend b) {
        Store st = b.store;
        b.route("GET", "protocol/get", false, r -> {
            JsonObject o = new JsonObject();
            st.protocols.forEach((type, doc) -> o.addProperty(type, doc[1]));
            return o;
        });
        b.route("GET", "protocol/userAgreement", false, r -> protocol(st, "user_agreement"));
        b.route("GET", "protocol/privacyPolicy", false, r -> protocol(st, "privacy_policy"));
        b.route("GET", "protocol/deregisterAgreement", false, r -> protocol(st, "deregister_agreement"));

        b.route("GET", "version/check", false, r -> {
            String platform = r.q("platform") == null || r.q("platform").isBlank() ? "android" : r.q("platform");
            Integer installed = r.qi("version_code");
            if (installed == null) throw new ApiError(1, "缺少参数 version_code");
            boolean update = st.latestVersionCode > installed;
            JsonObject o = new JsonObject();
            o.addProperty("platform", platform);
            o.addProperty("version_code", st.latestVersionCode);
            o.addProperty("version_name", st.latestVersionName);
            o.addProperty("has_update", update);
            o.addProperty("force_update", update && (st.forceUpdate == 1 || installed < st.minVersionCode) ? 1 : 0);
            o.addProperty("title", update ? "发现新版本" : "已是最新版本");
            o.addProperty("content", update ? "版本 v" + st.latestVersionName + "：\n1. 优化报单与订单体验\n2. 修复已知问题" : "");
            if (update) {
                // the stand-in serves a placeholder package at the download URL
                String file = "tenyear-" + st.latestVersionName + ".apk";
                byte[] apk = ("stand-in package for version " + st.latestVersionName).getBytes(StandardCharsets.UTF_8);
                o.addProperty("download_url", b.serveFile(r, file, apk, "application/vnd.android.package-archive"));
            } else {
                o.addProperty("download_url", "");
            }
            return o;
        });
    }

    private static JsonObject protocol(Store st, String type) {
        String[] doc = st.protocols.get(type);
        JsonObject o = new JsonObject();
        o.addProperty("title", doc[0]);
        o.addProperty("type", type);
        o.addProperty("content", doc[1]);
        return o;
    }
}
