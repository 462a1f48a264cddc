// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP front of the stand-in: routes /api/app/... to handlers, wraps results in the app's envelope
 * {"code","message","data","time"}, serves stored files under /files/ and test controls under /stub/.
 * Every handler runs while holding the lock of {@link #store}.
 */
public final class Backend {
    public static final String EXPIRED_MESSAGE = "登录已失效，请重新登录";
    /** Drops null fields (the app reads missing keys as null/defaults). */
    public static final Gson GSON = new Gson();
    private static final Gson ENVELOPE = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private record Route(boolean auth, Handler handler) {}

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    /** Test control: the next request to a path (e.g. "goods/list") is answered only after this many ms. */
    final Map<String, Long> delays = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
        AdminApi.register(this);
        AccountApi.register(this);
        TeamApi.register(this);
        AddressApi.register(this);
        InfoApi.register(this);
        // module registrations (other modules add their register(this) calls below)
        CatalogueApi.register(this);
        OrderApi.register(this);
        AftersaleApi.register(this);
        WholesaleApi.register(this);
    }

    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port);
        System.out.println(b.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Registers an app endpoint; path is relative to /api/app/ (e.g. "goods/list"). */
    public void route(String method, String path, boolean auth, Handler h) {
        routes.put(method.toUpperCase() + " /api/app/" + path, new Route(auth, h));
    }

    /** Registers a test-only control endpoint under /stub/ (no auth). */
    public void admin(String method, String path, Handler h) {
        routes.put(method.toUpperCase() + " /stub/" + path, new Route(false, h));
    }

    /** A handler result with a custom envelope message. */
    public static Reply msg(Object data, String message) {
        return new Reply(data, message);
    }

    /** Stores bytes and returns the absolute URL (built from the request's Host) that serves them. */
    public String serveFile(Req r, String name, byte[] data, String contentType) {
        store.putFile(name, data, contentType);
        return url(r, "files/" + name);
    }

    /** Absolute URL for a server-relative path ("files/x.png" or "/files/x.png"); absolute URLs pass through. */
    public static String url(Req r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path;
        return "http://" + r.host + (path.startsWith("/") ? path : "/" + path);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") && ex.getRequestMethod().equalsIgnoreCase("GET")) {
                Store.StoredFile f;
                synchronized (store) { f = store.files.get(path.substring(7)); }
                if (f == null) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
                send(ex, 200, f.contentType(), f.data());
                return;
            }
            Route route = routes.get(ex.getRequestMethod().toUpperCase() + " " + path);
            if (route == null) { send(ex, 404, "text/plain", "no such endpoint".getBytes()); return; }
            String rel = path.startsWith("/stub/") ? path.substring(6) : path.substring(9);
            Long delay = delays.remove(rel);
            if (delay != null) {
                try { Thread.sleep(delay); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            JsonObject env;
            try {
                Object result;
                synchronized (store) {
                    store.purgeDeregistered();
                    Req r = new Req(ex, rel, raw, store);
                    if (route.auth() && r.user == null) throw new ApiError(401, EXPIRED_MESSAGE);
                    result = route.handler().handle(r);
                }
                String message = "ok";
                if (result instanceof Reply rep) { message = rep.message; result = rep.data; }
                env = envelope(0, message, result);
            } catch (ApiError e) {
                env = envelope(e.code, e.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                env = envelope(500, "服务器内部错误：" + e.getClass().getSimpleName(), null);
            }
            send(ex, 200, "application/json; charset=utf-8", ENVELOPE.toJson(env).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        // toJsonTree drops null members everywhere (also inside JsonObjects), so a missing value is a missing key
        JsonElement d = data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data);
        o.add("data", d);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
