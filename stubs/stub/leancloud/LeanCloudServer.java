// Stand-in for the LeanCloud REST server (the real one can't be reached here): an in-memory object store on the loopback address that answers the requests the LeanCloud SDK sends.
package stub.leancloud;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

/** Under /1.1: find (where: equality only), create, update, get one, server time; anything else: error. */
public final class LeanCloudServer {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeHierarchyAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> json("__type", "Date", "iso", iso(d))).create();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Map<String, Map<String, JsonObject>> STORE = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService pool;
    private static long lastId;

    private LeanCloudServer() {}

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        server.setExecutor(pool = Executors.newCachedThreadPool());
        server.createContext("/", LeanCloudServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdown();
        server = null;
    }

    public static synchronized void clear() { STORE.clear(); }

    public static synchronized String put(String className, Map<String, Object> fields, Date createdAt) {
        JsonObject o = GSON.toJsonTree(fields).getAsJsonObject();
        return create(className, o, createdAt == null ? new Date() : createdAt).get("objectId").getAsString();
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, Object>> find(String className) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : objects(className).values()) out.add(GSON.fromJson(o, Map.class));
        return out;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), raw = ex.getRequestURI().getRawQuery();
        int status = method.equals("POST") ? 201 : 200;
        JsonObject out;
        try (Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            Map<String, String> q = new HashMap<>();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
            out = answer(method, ex.getRequestURI().getPath(), q, body.hasNext() ? body.next() : "");
        } catch (NoSuchElementException e) {
            status = 404;
            out = json("code", 101, "error", "Object not found.");
        } catch (RuntimeException e) {
            status = 400;
            out = json("code", 142, "error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = out.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static synchronized JsonObject answer(String method, String path, Map<String, String> q, String body) {
        if (method.equals("GET") && path.equals("/1.1/date")) return json("__type", "Date", "iso", iso(new Date()));
        String[] p = path.split("/");
        String call = method + p.length; // 4 parts: /1.1/classes/<Class>, 5: .../<objectId>
        if (!path.startsWith("/1.1/classes/") || !call.matches("GET4|POST4|GET5|PUT5"))
            throw new IllegalArgumentException("Unsupported request: " + method + " " + path);
        if (call.equals("GET4")) return query(objects(p[3]).values(), q);
        if (call.equals("POST4")) {
            JsonObject o = create(p[3], fields(new JsonObject(), body), new Date());
            return json("objectId", o.get("objectId"), "createdAt", o.get("createdAt"));
        }
        JsonObject o = objects(p[3]).get(p[4]);
        if (o == null) throw new NoSuchElementException(); // answered as 404
        if (call.equals("GET5")) return o.deepCopy();
        fields(o, body).addProperty("updatedAt", iso(new Date()));
        return json("objectId", o.get("objectId"), "updatedAt", o.get("updatedAt"));
    }

    private static JsonObject query(Collection<JsonObject> all, Map<String, String> q) {
        JsonObject where = GSON.fromJson(q.getOrDefault("where", "{}"), JsonObject.class);
        if (where.toString().matches(".*[{,]\"\\$.*")) throw new IllegalArgumentException("Only equality is supported: " + where);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : all) {
            boolean match = true;
            for (String k : where.keySet()) match &= Objects.equals(plain(o.get(k)), plain(where.get(k)));
            if (match) hits.add(o.deepCopy());
        }
        String[] order = q.getOrDefault("order", "").split(",");
        for (int i = order.length - 1; i >= 0; i--) { // stable sorts, last key first
            String f = order[i].trim(), key = f.replaceFirst("^-", "");
            Comparator<JsonObject> c = (a, b) -> compare(plain(a.get(key)), plain(b.get(key)));
            if (!key.isEmpty()) hits.sort(f.startsWith("-") ? c.reversed() : c);
        }
        int end = Math.min(hits.size(), Math.max(0, Integer.parseInt(q.getOrDefault("limit", "100"))));
        return json("results", hits.subList(0, end));
    }

    /** Missing first, numbers by value, the rest (dates too) by JSON text. */
    private static int compare(JsonElement x, JsonElement y) {
        if (x == null || y == null) return (x == null ? 0 : 1) - (y == null ? 0 : 1);
        boolean numbers = x.isJsonPrimitive() && x.getAsJsonPrimitive().isNumber() && y.isJsonPrimitive() && y.getAsJsonPrimitive().isNumber();
        return numbers ? Double.compare(x.getAsDouble(), y.getAsDouble()) : x.toString().compareTo(y.toString());
    }

    /** A {"__type":"Date"} as its ISO text, JSON null as null. */
    private static JsonElement plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        boolean date = e.isJsonObject() && new JsonPrimitive("Date").equals(e.getAsJsonObject().get("__type"));
        return date ? e.getAsJsonObject().get("iso") : e;
    }

    private static JsonObject fields(JsonObject o, String body) {
        JsonObject fields = Objects.requireNonNull(GSON.fromJson(body, JsonObject.class), "Missing body");
        if (fields.toString().contains("\"__op\"")) throw new IllegalArgumentException("Unsupported operation: " + fields);
        for (String k : fields.keySet()) if (!k.matches("objectId|createdAt|updatedAt")) o.add(k, fields.get(k));
        return o;
    }

    private static JsonObject create(String className, JsonObject o, Date createdAt) {
        String id = String.format("%024x", ++lastId);
        objects(className).put(id, o);
        o.addProperty("createdAt", iso(createdAt));
        o.addProperty("updatedAt", iso(createdAt));
        o.addProperty("objectId", id);
        return o;
    }

    private static Map<String, JsonObject> objects(String className) {
        return STORE.computeIfAbsent(className, k -> new LinkedHashMap<>());
    }

    private static JsonObject json(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return r;
    }

    private static String iso(Date d) { return ISO.format(d.toInstant()); }
}
