// Stand-in for the LeanCloud REST server: an in-memory object store on the loopback address that
// answers the SDK's finds, creates and server time.
package stub.leancloud

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.Executors

object LeanCloudServer {

    private val gson = Gson()
    private val store = mutableMapOf<String, MutableList<JsonObject>>()
    private var server: HttpServer? = null
    private var lastId = 0

    @Synchronized
    fun start(port: Int) {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                executor = Executors.newCachedThreadPool()
                createContext("/") { handle(it) }
                start()
            }
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    fun clear() = store.clear()

    @Synchronized
    fun put(className: String, fields: Map<String, Any?>, createdAt: Date?): JsonObject {
        val objectFields = gson.toJsonTree(fields).asJsonObject
        // Ids here are counting numbers as strings ("1", "2", ...), while the real server gives
        // 24-character hex ids.
        objectFields.addProperty("objectId", "${++lastId}")
        objectFields.addProperty("createdAt", iso(createdAt ?: Date()))
        store.getOrPut(className) { mutableListOf() }.add(objectFields)
        return objectFields
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val route = exchange.requestMethod + " " + exchange.requestURI.path
        val className = route.substringAfter("/1.1/classes/")
        var status = 200
        val reply = try {
            when {
                route == "GET /1.1/date" -> json("__type" to "Date", "iso" to iso(Date()))
                route.matches(Regex("GET /1.1/classes/\\w+")) -> json("results" to query(className, exchange.requestURI.rawQuery))
                route.matches(Regex("POST /1.1/classes/\\w+")) -> {
                    status = 201
                    val body = exchange.requestBody.reader(Charsets.UTF_8).readText()
                    @Suppress("UNCHECKED_CAST")
                    val created = put(className, gson.fromJson(body, Map::class.java) as Map<String, Any?>, null)
                    json("objectId" to created["objectId"], "createdAt" to created["createdAt"])
                }
                else -> throw IllegalArgumentException("Bad request: $route")
            }
        } catch (e: Exception) {
            // Every failure answers with status 400 and code 142 in this stub, while the real
            // server picks the status and code by the kind of error.
            status = 400
            json("code" to 142, "error" to e.toString())
        }
        val bytes = reply.toString().toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    // where: equality on each field; order: one field, "-" first for descending.
    private fun query(className: String, rawQuery: String?): List<JsonObject> {
        val params = rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val where = gson.fromJson(params["where"] ?: "{}", JsonObject::class.java)
        val order = params["order"].orEmpty()
        var hits = store[className].orEmpty().filter { found -> where.keySet().all { where[it] == found[it] } }
            .sortedBy { it[order.removePrefix("-")]?.toString() }
        if (order.startsWith("-")) {
            hits = hits.reversed()
        }
        return hits
    }

    private fun json(vararg pairs: Pair<String, Any?>) = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun iso(date: Date) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}
