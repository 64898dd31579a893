// A stand-in for the OpenID Connect identity provider of the sign-in (core/auth): authorization
// (code with PKCE S256), token (code exchange, refresh), userinfo, end session and revocation,
// for one user who is taken as signed in at the provider, each at its path under the issuer
// (/oidc/auth, /oidc/token, /oidc/me, /oidc/session/end, /oidc/token/revocation).
package idp

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class IdentityProviderStub(
    private val user: Map<String, String> = mapOf(
        "sub" to "user-1", "email" to "user1@example.org", "preferred_username" to "user1", "name" to "User One",
    ),
) : AutoCloseable {
    private class Grant(val clientId: String, val redirectUri: String, val challenge: String)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val codes = HashMap<String, Grant>()
    private val accessTokens = HashMap<String, Long>() // token to expiry (epoch seconds)
    private val refreshTokens = HashMap<String, String>() // token to client id
    private val idTokens = HashSet<String>()

    val issuer: String get() = "http://127.0.0.1:${server.address.port}"

    /** Lifetime of the access tokens issued from now on. */
    @Volatile var tokenLifetimeSeconds = 3600L

    /** Refresh grants answered so far. */
    @Volatile var refreshCount = 0
        private set

    init {
        server.createContext("/") { ex ->
            try { synchronized(this) { handle(ex) } } finally { ex.close() }
        }
        server.start()
    }

    @Synchronized fun isActive(refreshToken: String) = refreshToken in refreshTokens

    @Synchronized fun revoke(token: String?) {
        refreshTokens.remove(token)
        accessTokens.remove(token)
    }

    override fun close() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val post = ex.requestMethod == "POST"
        val p = params(ex.requestURI.rawQuery) + if (post) params(ex.requestBody.readBytes().decodeToString()) else emptyMap()
        val path = ex.requestURI.path
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        // A token request with any other grant_type falls through to the last branch and gets
        // invalid_request here, where OAuth 2.0 answers unsupported_grant_type.
        when {
            path == "/oidc/token/revocation" && post -> revoke(p["token"]).also { send(ex, 200, "") }
            // In this stub the state parameter is never appended to the post_logout_redirect_uri,
            // while OpenID Connect RP-Initiated Logout has the provider pass it back on that
            // redirect.
            path == "/oidc/session/end" -> {
                val hint = p["id_token_hint"]
                if (hint != null && !idTokens.remove(hint)) send(ex, 400, error("invalid_request"))
                else p["post_logout_redirect_uri"]?.let { redirect(ex, it) } ?: send(ex, 200, "")
            }
            path == "/oidc/auth" && !post && p["response_type"] == "code" -> {
                val uri = p["redirect_uri"]
                val challenge = p["code_challenge"]
                // A request here that lacks redirect_uri or code_challenge, or whose method is not
                // S256, gets a 400 JSON reply in this stub, while OAuth 2.0 has a provider send
                // such errors back to a valid redirect URI as error and state query parameters.
                if (uri == null || challenge == null || p["code_challenge_method"] != "S256") {
                    return send(ex, 400, error("invalid_request"))
                }
                val code = token()
                codes[code] = Grant(p["client_id"].orEmpty(), uri, challenge)
                redirect(ex, "$uri?code=$code" + (p["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") } ?: ""))
            }
            path == "/oidc/token" && post && p["grant_type"] == "authorization_code" -> {
                val g = codes.remove(p["code"])
                if (g == null || g.redirectUri != p["redirect_uri"] || g.clientId != p["client_id"].orEmpty() ||
                    s256(p["code_verifier"].orEmpty()) != g.challenge
                ) send(ex, 400, error("invalid_grant")) else send(ex, 200, issue(g.clientId))
            }
            path == "/oidc/token" && post && p["grant_type"] == "refresh_token" -> {
                val clientId = refreshTokens.remove(p["refresh_token"])
                if (clientId == null) send(ex, 400, error("invalid_grant"))
                else send(ex, 200, issue(clientId).also { refreshCount++ })
            }
            path == "/oidc/me" && bearer != null && (accessTokens[bearer] ?: 0) > now() -> send(ex, 200, json(user))
            path == "/oidc/me" && bearer != null -> {
                ex.responseHeaders.add("WWW-Authenticate", "Bearer error=\"invalid_token\"")
                send(ex, 401, error("invalid_token"))
            }
            else -> send(ex, 400, error("invalid_request"))
        }
    }

    private fun issue(clientId: String): String {
        // The id token is a random hex string rather than the signed JWT that OpenID Connect
        // requires, so a client that parses or verifies id tokens cannot do so with this stub.
        val (access, refresh, id) = List(3) { token() }
        accessTokens[access] = now() + tokenLifetimeSeconds
        refreshTokens[refresh] = clientId
        idTokens += id
        return json(
            mapOf("access_token" to access, "token_type" to "Bearer", "expires_in" to tokenLifetimeSeconds,
                "refresh_token" to refresh, "id_token" to id)
        )
    }

    private fun now() = System.currentTimeMillis() / 1000
    private fun token() = UUID.randomUUID().toString().replace("-", "")
    private fun s256(verifier: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    private fun error(code: String) = json(mapOf("error" to code))
    private fun json(m: Map<String, Any>) =
        JsonObject(m.mapValues { (_, v) -> if (v is Number) JsonPrimitive(v) else JsonPrimitive(v.toString()) }).toString()

    private fun params(s: String?) = s.orEmpty().split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun redirect(ex: HttpExchange, location: String) {
        ex.responseHeaders.add("Location", location)
        ex.sendResponseHeaders(302, -1)
    }

    private fun send(ex: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        if (bytes.isNotEmpty()) ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
