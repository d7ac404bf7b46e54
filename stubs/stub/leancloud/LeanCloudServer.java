// Stand-in for the LeanCloud REST server (the real one can't be reached here): an in-memory object store on the loopback address that answers the LeanCloud SDK.
package stub.leancloud;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;

public final class LeanCloudServer {
  private static final Gson GSON = new Gson();
  private static final Map<String, Map<String, JsonObject>> STORE = new HashMap<>();
  private static HttpServer server;
  private static ExecutorService pool;
  private static long lastId;

  private LeanCloudServer() {}

  public static synchronized void start(int port) {
    if (server != null) return;
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    pool = Executors.newCachedThreadPool();
    server.setExecutor(pool);
    server.createContext("/", LeanCloudServer::handle);
    server.start();
  }

  public static synchronized void stop() {
    if (server == null) return;
    server.stop(0);
    pool.shutdown();
    server = null;
  }

  public static synchronized void clear() {
    STORE.clear();
  }

  public static synchronized String put(String className, Map<String, Object> fields, Date createdAt) {
    JsonObject o = GSON.toJsonTree(fields).getAsJsonObject();
    String id = String.valueOf(++lastId);
    o.addProperty("objectId", id);
    o.addProperty("createdAt", iso(createdAt == null ? new Date() : createdAt));
    objects(className).put(id, o);
    return id;
  }

  @SuppressWarnings("unchecked")
  public static synchronized List<Map<String, Object>> find(String className) {
    return GSON.fromJson(GSON.toJsonTree(objects(className).values()), List.class);
  }

  @SuppressWarnings("unchecked")
  private static synchronized void handle(HttpExchange ex) throws IOException {
    String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
    String[] parts = route.split("/"); // "GET ", "1.1", "classes", class name, object id
    int status = route.startsWith("POST") ? 201 : 200;
    JsonObject reply;
    try {
      JsonObject body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), "UTF-8"), JsonObject.class);
      if (route.equals("GET /1.1/date")) {
        reply = json("__type", "Date", "iso", iso(new Date()));
      } else if (route.matches("GET /1.1/classes/\\w+")) {
        reply = query(parts[3], ex.getRequestURI().getRawQuery());
      } else if (route.matches("POST /1.1/classes/\\w+")) {
        String id = put(parts[3], GSON.fromJson(body, Map.class), null);
        reply = json("objectId", id, "createdAt", objects(parts[3]).get(id).get("createdAt"));
      } else if (route.matches("PUT /1.1/classes/\\w+/\\w+") && objects(parts[3]).containsKey(parts[4])) {
        body.addProperty("updatedAt", iso(new Date()));
        body.entrySet().forEach(field -> objects(parts[3]).get(parts[4]).add(field.getKey(), field.getValue()));
        reply = json("objectId", parts[4], "updatedAt", body.get("updatedAt"));
      } else {
        throw new IllegalArgumentException("Bad request: " + route);
      }
    } catch (RuntimeException e) {
      status = 400;
      reply = json("code", 142, "error", e.toString());
    }
    byte[] bytes = reply.toString().getBytes("UTF-8");
    ex.sendResponseHeaders(status, bytes.length);
    ex.getResponseBody().write(bytes);
    ex.close();
  }

  private static JsonObject query(String className, String rawQuery) throws IOException {
    Map<String, String> q = new HashMap<>();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      String[] kv = pair.split("=", 2);
      q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
    }
    JsonObject where = GSON.fromJson(q.getOrDefault("where", "{}"), JsonObject.class);
    List<JsonObject> hits = new ArrayList<>(objects(className).values());
    for (String key : where.keySet()) hits.removeIf(o -> !where.get(key).equals(o.get(key)));
    String order = q.getOrDefault("order", "");
    hits.sort(Comparator.comparing(o -> String.valueOf(o.get(order.replaceFirst("^-", "")))));
    if (order.startsWith("-")) Collections.reverse(hits);
    int limit = Integer.parseInt(q.getOrDefault("limit", "100"));
    return json("results", hits.subList(0, Math.min(limit, hits.size())));
  }

  private static Map<String, JsonObject> objects(String className) {
    return STORE.computeIfAbsent(className, name -> new LinkedHashMap<>());
  }

  private static JsonObject json(Object... pairs) {
    JsonObject json = new JsonObject();
    for (int i = 0; i < pairs.length; i += 2) json.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
    return json;
  }

  private static String iso(Date date) {
    return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneOffset.UTC).format(date.toInstant());
  }
}
