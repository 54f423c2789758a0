/*
 * Stand-in for the Datingly backend (the server behind the Retrofit interfaces in
 * data/remote/services). A small HTTP server on 127.0.0.1 with its state in memory; reference
 * data (profile options, group categories and groups, legal texts) comes from
 * server/reference.json on the class path. The app reaches it through the system property
 * datingly.api.url, set to baseUrl().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** Path prefix of the app's base URL (BaseService.sAPI_URL). */
    static final String PREFIX = "/api/v1/";
    static final String MEDIA = "/media/";
    static final Gson GSON = new Gson();

    interface Handler {
        JsonElement handle(Req req);
    }

    /** An error answer in the MessageResponse shape ErrorUtils reads: {"detail", "code"}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String detail) {
            super(detail);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Route {
        final String method;
        final Handler handler;

        Route(String method, Handler handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        new UserApi(store).register(this);
        new PostApi(store).register(this);
        new ChatApi(store).register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    void post(String name, Handler handler) {
        routes.put(name, new Route("POST", handler));
    }

    void delete(String name, Handler handler) {
        routes.put(name, new Route("DELETE", handler));
    }

    void get(String name, Handler handler) {
        routes.put(name, new Route("GET", handler));
    }

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(MEDIA)) {
                serveMedia(ex, path.substring(MEDIA.length()));
                return;
            }
            Route route = path.startsWith(PREFIX) ? routes.get(path.substring(PREFIX.length())) : null;
            if (route == null) throw new ApiError(404, "NOT_FOUND", "Unknown path " + path);
            if (!route.method.equals(ex.getRequestMethod()))
                throw new ApiError(405, "METHOD_NOT_ALLOWED", path + " takes " + route.method);
            Req req = new Req(store, ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            String host = ex.getRequestHeaders().getFirst("Host");
            JsonElement out;
            synchronized (store) {
                store.host = host != null ? host : "127.0.0.1:" + port();
                out = route.handler.handle(req);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            sendError(ex, e.status, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "INTERNAL_SERVER_ERROR", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void sendError(HttpExchange ex, int status, String code, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        o.addProperty("code", code);
        try {
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Stored media with single byte-range support (players seek). */
    private void serveMedia(HttpExchange ex, String name) throws IOException {
        Store.Media m = store.media.get(name);
        if (m == null) throw new ApiError(404, "NOT_FOUND", "No media " + name);
        int len = m.data.length;
        int start = 0;
        int end = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            try {
                if (se[0].isEmpty()) {
                    start = Math.max(0, len - Integer.parseInt(se[1]));
                } else {
                    start = Integer.parseInt(se[0]);
                    if (!se[1].isEmpty()) end = Math.min(end, Integer.parseInt(se[1]));
                }
            } catch (NumberFormatException e) {
                throw new ApiError(400, "BAD_RANGE", "Bad range " + range);
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] body = new byte[end - start + 1];
        System.arraycopy(m.data, start, body, 0, body.length);
        send(ex, status, m.type, body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
