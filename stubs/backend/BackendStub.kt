// A stand-in for the app's backend (the REST API that ApiClient.baseUrl names): accounts, sessions,
// the catalogue (input: catalogue.json beside this file), favourites and watch history, all held in
// memory; every answer is computed from that state. Each area's endpoints live in their own file as
// `fun BackendStub.xxxRoutes()` and are registered by one line in `init` below.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendStub(catalogueFile: File = File("stubs/backend/catalogue.json")) {
    /** [params] from the route's `{name}` parts; [user] is the account of the bearer token, if any. */
    class Req(val params: Map<String, String>, val query: Map<String, String>, val body: JsonObject, val user: Account?)
    class Reply(val status: Int, val body: String, val bytes: ByteArray = body.toByteArray(), val type: String = "application/json")
    class Account(
        val id: String, var email: String?, var username: String, var password: String?,
        var nexaId: String? = null, var avatar: String? = null, var isPremium: Boolean = false, var role: String = "USER",
    )
    /** Watch progress of one episode, in seconds. */
    class Watched(var stoppedAt: Int, var duration: Int, var updatedAt: Long = System.currentTimeMillis())
    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Req) -> Reply)

    val gson = Gson()
    val accounts = CopyOnWriteArrayList<Account>()
    val accessTokens = ConcurrentHashMap<String, String>()   // token -> account id
    val refreshTokens = ConcurrentHashMap<String, String>()  // refresh token -> its access token
    val genres: JsonArray
    val catalogue: List<JsonObject>
    val favourites = ConcurrentHashMap<String, MutableMap<String, Long>>()    // account id -> slug -> added at
    val history = ConcurrentHashMap<String, MutableMap<String, Watched>>()    // account id -> episode id -> progress
    private val routes = CopyOnWriteArrayList<Route>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val billing = paymentRoutes() // premium orders, PaymentRoutes.kt

    init {
        val data = JsonParser.parseString(catalogueFile.readText()).asJsonObject
        genres = data.getAsJsonArray("genres")
        catalogue = data.getAsJsonArray("anime").map { it.asJsonObject }
        authRoutes()
        catalogueRoutes()
        userRoutes()
        homeRoutes()
        detailRoutes()
        playerRoutes()
        server.createContext("/") { handle(it) }
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/"
    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    /** Adds an endpoint; [pattern] like "/api/anime/{slug}". The first route that matches answers. */
    fun route(method: String, pattern: String, handler: (Req) -> Reply) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        routes += Route(method, Regex(pattern.replace(Regex("\\{(\\w+)}"), "(?<$1>[^/]+)")), names, handler)
    }

    fun ok(data: Any?) = Reply(200, JsonObject().apply {
        addProperty("success", true); add("data", gson.toJsonTree(data))
    }.toString())

    fun fail(status: Int, message: String) = Reply(status, JsonObject().apply {
        addProperty("success", false); addProperty("message", message)
    }.toString())

    /** A failed check of request fields: the messages go in `errors`. */
    fun invalid(vararg errors: Pair<String, String>) = Reply(422, JsonObject().apply {
        addProperty("success", false); addProperty("message", "Validation failed")
        add("errors", JsonArray().apply {
            errors.forEach { (field, message) -> add(JsonObject().apply { addProperty("field", field); addProperty("message", message) }) }
        })
    }.toString())

    fun requireUser(req: Req, block: (Account) -> Reply) = req.user?.let(block) ?: fail(401, "Unauthorized")

    fun addAccount(email: String?, username: String, password: String?, nexaId: String? = null, avatar: String? = null) =
        Account(UUID.randomUUID().toString(), email, username, password, nexaId, avatar).also { accounts += it }

    /** Opens a session for [a]: (access token, refresh token). */
    fun openSession(a: Account): Pair<String, String> {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = a.id
        refreshTokens[refresh] = access
        return access to refresh
    }

    fun str(o: JsonObject, key: String): String? = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val text = ex.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val user = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                ?.let { accessTokens[it] }?.let { id -> accounts.find { it.id == id } }
            routes.firstNotNullOfOrNull { r ->
                r.regex.matchEntire(ex.requestURI.path)?.takeIf { r.method == ex.requestMethod }?.let { m ->
                    r.handler(Req(r.names.associateWith { m.groups[it]!!.value }, query, body, user))
                }
            } ?: Reply(404, "")
        } catch (e: Exception) {
            Reply(500, "")
        }
        val bytes = reply.bytes
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        ex.close()
    }
}
