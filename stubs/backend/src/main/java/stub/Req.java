// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** A parsed request: query, JSON (or form / multipart text) body, uploaded parts and the caller. */
public final class Req {
    public final String method;
    /** Path relative to /api/app/ (or /stub/ for admin endpoints), e.g. "goods/list". */
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final JsonObject body = new JsonObject();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    public final Map<String, String> fileTypes = new LinkedHashMap<>();
    public final String token;
    public final User user;
    /** Host header ("127.0.0.1:8080"), used to build absolute URLs. */
    public final String host;

    Req(HttpExchange ex, String path, byte[] raw, Store store) throws ApiError {
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = path;
        String rq = ex.getRequestURI().getRawQuery();
        if (rq != null) parseForm(rq, query);
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h == null || h.isBlank() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : h;
        String tok = null;
        for (String name : new String[]{"token", "Authorization", "Ba-User-Token"}) {
            String v = ex.getRequestHeaders().getFirst(name);
            if (v != null && !v.isBlank()) { tok = v.trim(); break; }
        }
        this.token = tok;
        this.user = tok == null ? null : store.userByToken(tok);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (raw.length == 0) return;
        if (ct.startsWith("multipart/form-data")) {
            parseMultipart(raw, ct);
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> m = new LinkedHashMap<>();
            parseForm(new String(raw, StandardCharsets.UTF_8), m);
            m.forEach(body::addProperty);
        } else {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return;
            JsonElement e;
            try {
                e = JsonParser.parseString(text);
            } catch (JsonParseException ex2) {
                throw new ApiError(400, "请求内容不是有效的 JSON");
            }
            if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> body.add(en.getKey(), en.getValue()));
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] raw, String ct) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String b = ct.substring(bi + 9).split(";")[0].trim();
        if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(raw, delim, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null, filename = null, type = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    files.put(name, content);
                    fileNames.put(name, filename);
                    fileTypes.put(name, type);
                } else {
                    body.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                String v = part.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Query parameter, null when absent. */
    public String q(String key) {
        return query.get(key);
    }

    /** Integer query parameter; null when absent, blank or not a number. */
    public Integer qi(String key) {
        return toInt(query.get(key));
    }

    /** Body value as a string (numbers and booleans as text); null when absent or JSON null. */
    public String s(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Body value as an integer (accepts numbers and numeric strings); null otherwise. */
    public Integer i(String key) {
        return toInt(s(key));
    }

    public int page() {
        Integer p = qi("page");
        return p == null || p < 1 ? 1 : p;
    }

    public int pageSize(int def) {
        Integer p = qi("page_size");
        return p == null || p < 1 ? def : p;
    }

    static Integer toInt(String v) {
        if (v == null || v.isBlank()) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(v.trim());
                return d == Math.rint(d) ? (int) d : null;
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }
}
