// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * STAND-IN SERVER, not the app's real service. It speaks the app's protocols on 127.0.0.1 from the
 * small data set in stubs/server/data: the main API envelope {"code","message","result"} on the HTTP
 * port, quote HTTP (POST / with reqtype) on the same port, the quote push WebSocket on port + 1 and
 * the feature WebSocket (ReqType/ReqID) on port + 2. Every answer is computed from the data and the
 * request. Users, sessions, watchlists and alerts live in memory. No user holds a paid right; only a
 * test may grant one through {@link #grantRight}.
 */
public final class StandInServer {

    interface Handler {
        Object handle(Req r) throws ApiError, IOException;
    }

    /** An error answered inside the envelope: 1031 kicked offline, 401 invalid session, ... */
    public static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Bytes answered as they are (an APK download). */
    static final class Bytes {
        final String type;
        final byte[] body;

        Bytes(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Path dataDir;
    final MarketData market;
    final Accounts accounts;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private QuotePushSocket quoteSocket;
    private FeatureSocket featureSocket;
    private QuoteHandlers quotes;
    private PushHandlers push;
    private int port;
    volatile String offeredVersion;

    public StandInServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.market = new MarketData(dataDir);
        this.accounts = new Accounts(this, readJson("users.json").getAsJsonArray());
    }

    public StandInServer() throws IOException {
        this(defaultDataDir());
    }

    static Path defaultDataDir() {
        String dir = System.getProperty("standin.data");
        if (dir != null) return Paths.get(dir);
        Path p = Paths.get("stubs/server/data");
        return Files.isDirectory(p) ? p : Paths.get("data");
    }

    JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
    }

    /** A path, or a prefix when it ends with "/". */
    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Starts HTTP on port, the quote push socket on port + 1 and the feature socket on port + 2. */
    public synchronized void start(int port) throws IOException {
        this.port = port;
        quotes = new QuoteHandlers(this);
        new AccountHandlers(this);
        new WechatHandlers(this);
        new VersionHandlers(this);
        new OptionalHandlers(this);
        new WarningHandlers(this);
        new InfoHandlers(this);
        new AfsaHandlers(this);
        new LiveHandlers(this);
        new BrokerHandlers(this);
        push = new PushHandlers(this);
        // The JDK server closes a keep-alive connection after 30 idle seconds; the app's OkHttp client
        // keeps it for 5 minutes and does not retry, so its next request there ended with "unexpected
        // end of stream". Idle connections stay open longer than the client keeps them.
        System.getProperties().putIfAbsent("sun.net.httpserver.idleInterval", "600");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        quoteSocket = new QuotePushSocket(this, port + 1);
        quoteSocket.start();
        featureSocket = new FeatureSocket(this, port + 2);
        featureSocket.start();
        try {
            quoteSocket.awaitStart();
            featureSocket.awaitStart();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("stand-in server on http://127.0.0.1:" + port + ", quote ws :" + (port + 1) + ", feature ws :" + (port + 2));
    }

    public synchronized void stop() {
        try {
            if (quoteSocket != null) quoteSocket.stop(500);
            if (featureSocket != null) featureSocket.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    public int httpPort() {
        return port;
    }

    public int quotePushPort() {
        return port + 1;
    }

    public int featurePort() {
        return port + 2;
    }

    /** For tests only: gives the user a paid right (a productCode of subscribe/right_list). */
    /** Closes every open WebSocket connection, as a restarted server would; the app reconnects. */
    public void dropConnections() {
        for (LoopbackSocket socket : new LoopbackSocket[]{quoteSocket, featureSocket}) {
            for (org.java_websocket.WebSocket connection : socket.getConnections()) {
                connection.close();
            }
        }
    }

    public void grantRight(String loginName, String productCode) {
        accounts.grant(loginName, productCode);
    }

    /** For tests: the version the update check offers from now on; null gives config.json's again. */
    public void offerVersion(String versionNumber) {
        offeredVersion = versionNumber;
    }

    /** For tests: the last SMS code sent to a mobile, or null. */
    public String smsCode(String mobile) {
        return accounts.smsCode(mobile);
    }

    /** For tests: the push messages delivered to registered devices, as {deviceToken, userid, title, ...}. */
    public java.util.List<JsonObject> pushedMessages() {
        return push.delivered();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StandInServer server = args.length > 1 ? new StandInServer(Paths.get(args[1])) : new StandInServer();
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    static void log(String s) {
        System.out.println("[stand-in] " + s);
    }

    // ---- HTTP dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Req r = new Req(ex, path, body);
            if ("/".equals(path) && "POST".equals(ex.getRequestMethod())) {
                send(ex, 200, quotes.handle(r.json));
                return;
            }
            Handler h = routes.get(path);
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (h == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) h = e.getValue();
            }
            if (h == null) {
                send(ex, 404, envelope(404, "not found: " + path, null));
                return;
            }
            JsonObject reply;
            try {
                Object result = h.handle(r);
                if (result instanceof Bytes) {
                    Bytes b = (Bytes) result;
                    ex.getResponseHeaders().set("Content-Type", b.type);
                    ex.sendResponseHeaders(200, b.body.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(b.body);
                    }
                    return;
                }
                reply = envelope(0, "ok", result);
            } catch (ApiError e) {
                reply = envelope(e.code, e.getMessage(), null);
            }
            send(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    static JsonObject envelope(int code, String message, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (result != null) o.add("result", toJson(result));
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] out = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    // ---- request ----

    /** One request: parameters merged from the query string, a form or JSON body and headers. */
    static final class Req {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json = new JsonObject();

        Req(HttpExchange ex, String path, byte[] body) {
            this.path = path;
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            parseForm(ex.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("multipart/")) {
                parseMultipart(type, body);
            } else if (text.trim().startsWith("{")) {
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (RuntimeException e) {
                    parseForm(text);
                }
            } else {
                parseForm(text);
            }
        }

        /** Form values arrive URL-encoded only where the app encodes them; decode leniently. A piece
         * without "=" belongs to the previous value (raw text holding "&"). */
        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            String last = null;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    if (last != null) params.put(last, params.get(last) + "&" + decode(pair));
                    continue;
                }
                last = pair.substring(0, eq);
                params.put(last, decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String v) {
            try {
                return URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                return v;
            }
        }

        private void parseMultipart(String type, byte[] body) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = "--" + type.substring(b + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = part.substring(0, sep);
                String content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    files.put(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        String p(String key) {
            String v = params.get(key);
            return v != null ? v : headers.get(key.toLowerCase(Locale.ROOT));
        }

        String p(String key, String def) {
            String v = p(key);
            return v == null || v.isEmpty() ? def : v;
        }

        int i(String key, int def) {
            try {
                return (int) Double.parseDouble(p(key, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String key, long def) {
            try {
                return Long.parseLong(p(key, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A JSON array member, also when it was sent as JSON text inside a string. */
        JsonArray arr(String key) {
            JsonElement e = json.get(key);
            if (e == null) {
                String s = params.get(key);
                if (s == null) return new JsonArray();
                try {
                    e = JsonParser.parseString(s);
                } catch (RuntimeException ex) {
                    return new JsonArray();
                }
            }
            if (e.isJsonPrimitive()) {
                try {
                    e = JsonParser.parseString(e.getAsString());
                } catch (RuntimeException ex) {
                    return new JsonArray();
                }
            }
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        String need(String key) throws ApiError {
            String v = p(key);
            if (v == null || v.isEmpty()) throw new ApiError(1001, "missing " + key);
            return v;
        }
    }

    // ---- JSON helpers ----

    static JsonElement toJson(Object o) {
        if (o == null) return com.google.gson.JsonNull.INSTANCE;
        if (o instanceof JsonElement) return (JsonElement) o;
        if (o instanceof String) return new JsonPrimitive((String) o);
        if (o instanceof Number) return new JsonPrimitive((Number) o);
        if (o instanceof Boolean) return new JsonPrimitive((Boolean) o);
        return GSON.toJsonTree(o);
    }

    /** obj("a", 1, "b", "x") gives {"a":1,"b":"x"}; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], toJson(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(toJson(o));
        return a;
    }

    static JsonArray row(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(toJson(o));
        return a;
    }

    /** A page as the live and chat lists read it. */
    static JsonObject page(java.util.List<? extends JsonElement> all, int pageNum, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.max(0, (Math.max(1, pageNum) - 1) * size);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) list.add(all.get(i));
        return obj("pageIndex", Math.max(1, pageNum), "pageSize", size, "total", all.size(),
                "totalPage", (all.size() + size - 1) / size, "list", list);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
