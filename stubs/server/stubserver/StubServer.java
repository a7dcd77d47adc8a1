/*
 * Stand-in for the app's backend (and the third-party URLs it calls), for tests and the start
 * command. One server answers every host name of stubs/hosts: HTTP on 127.0.0.1:80, HTTPS on
 * 127.0.0.1:443 with the keystore that stubs/make-keystore.sh makes. Replies use the envelope
 * that common.HttpRequest reads: {"code": 0 = success, "msg", "data"}. Data lives in memory,
 * seeded from stubs/server/data.json (Store); the Api classes do the work of each endpoint.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final int CODE_OK = 0;
    public static final int CODE_NOT_LOGIN = 401;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_NOT_FOUND = 404;

    /** Answers one endpoint: returns the reply's data (or a Raw body), or throws ApiError. */
    public interface Route {
        Object handle(Req req) throws ApiError;
    }

    /** The loopback address to listen on; the hosts file points the app's hosts at it. */
    private static final String ADDRESS = System.getProperty("stub.server.address", "127.0.0.1");

    private static StubServer instance;

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private Store store;
    private HttpServer http;
    private HttpsServer https;

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer server = new StubServer();
            try {
                server.open();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            instance = server;
        }
        return instance;
    }

    public Store store() {
        return store;
    }

    /** Seeds the data again from the data file (tests that change data start from the seed). */
    public synchronized void reset() {
        store = Store.load(System.getProperty("stub.server.data", "stubs/server/data.json"));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for every path that starts with the prefix (paths with an id in them). */
    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private void open() throws Exception {
        reset();
        Apis.registerAll(this);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(ADDRESS, Integer.getInteger("stub.server.httpPort", 80)), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();

        String keystore = System.getProperty("stub.server.keystore", "target/stub-server.p12");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, Integer.getInteger("stub.server.httpsPort", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        openLiveStreamHost();
        log("listening on " + ADDRESS + ":" + http.getAddress().getPort() + " and :" + https.getAddress().getPort());
    }

    /**
     * The live streams' host (rtmp://live.lessons.example, port 1935): it takes connections and
     * keeps them open, sending nothing; the player stand-in only needs to reach it.
     */
    private void openLiveStreamHost() throws IOException {
        final ServerSocket live = new ServerSocket(Integer.getInteger("stub.server.rtmpPort", 1935), 50, InetAddress.getByName(ADDRESS));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        live.accept();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-live-stream-host");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Req req;
        try {
            req = Req.read(exchange);
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Route route = routes.get(req.path);
        if (route == null) {
            // the longest matching prefix wins ("/files/video/" over "/files/")
            String best = null;
            for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                if (req.path.startsWith(e.getKey()) && (best == null || e.getKey().length() > best.length())) {
                    best = e.getKey();
                    route = e.getValue();
                }
            }
        }
        if (route == null) {
            log("404 " + req.method + " " + req.host + req.path);
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object data;
        synchronized (this) {
            try {
                req.user = store.userByToken(req.token);
                data = route.handle(req);
            } catch (ApiError e) {
                log(req.method + " " + req.host + req.path + " " + req.params + " -> error " + e.code + " " + e.getMessage());
                send(exchange, 200, "application/json; charset=utf-8", envelope(e.code, e.getMessage(), e.data));
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        log(req.method + " " + req.host + req.path + " " + req.params + " -> ok");
        if (data instanceof Raw) {
            Raw raw = (Raw) data;
            for (Map.Entry<String, String> h : raw.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            if (raw.bytesPerSecond > 0) {
                sendSlowly(exchange, raw);
            } else {
                send(exchange, raw.status, raw.contentType, raw.body);
            }
        } else {
            send(exchange, 200, "application/json; charset=utf-8", envelope(CODE_OK, "ok", data));
        }
    }

    private byte[] envelope(int code, String msg, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Sends the body at the reply's rate, as a slow network would (a download can be paused midway). */
    private static void sendSlowly(HttpExchange exchange, Raw raw) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        OutputStream out = exchange.getResponseBody();
        int piece = Math.max(1, raw.bytesPerSecond / 10);
        try {
            for (int i = 0; i < raw.body.length; i += piece) {
                out.write(raw.body, i, Math.min(piece, raw.body.length - i));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** A business error: its code and message go into the envelope, with optional data. */
    public static class ApiError extends Exception {
        public final int code;
        public final Object data;

        public ApiError(int code, String msg) {
            this(code, msg, null);
        }

        public ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A reply outside the envelope: raw JSON of a third party, a web page, a file. */
    public static class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        int bytesPerSecond;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** Adds a response header (e.g. Content-Range). */
        public Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** Sends the body at this rate instead of at once. */
        public Raw rate(int bytesPerSecond) {
            this.bytesPerSecond = bytesPerSecond;
            return this;
        }

        public static Raw text(String contentType, String text) {
            return new Raw(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
