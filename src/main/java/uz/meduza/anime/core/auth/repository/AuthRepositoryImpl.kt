/*
 * Builds the browser URLs for the OIDC authorization-code flow with PKCE and for sign-out, and
 * makes the token, userinfo and revocation HTTP calls. Every network call goes through call, which
 * runs the request on the IO dispatcher and turns any thrown error or non-2xx status into a failed
 * Result. The two token calls share tokenRequest, which parses the token JSON into AuthTokens.
 * Forms come from post, which always puts client_id in first.
 */
package uz.meduza.anime.core.auth.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import uz.meduza.anime.core.auth.config.OidcConfig
import uz.meduza.anime.core.auth.model.AuthTokens
import uz.meduza.anime.core.auth.model.UserInfo
import uz.meduza.anime.core.auth.pkce.PkcePair
import uz.meduza.anime.core.auth.util.currentEpochSeconds

/** Talks to the identity provider at the endpoints [config] names. */
class AuthRepositoryImpl(
    private val config: OidcConfig,
    private val client: OkHttpClient = OkHttpClient(),
) : AuthRepository {
    /**
     * ignoreUnknownKeys lets UserInfo decode a userinfo response that carries claims it has no
     * field for.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The state value goes to the provider and comes back on the redirect; the challenge pairs
     * with the verifier later passed to exchangeCodeForTokens.
     */
    override fun buildAuthorizeUrl(pkce: PkcePair, state: String): String =
        config.authorizationEndpoint.toHttpUrl().newBuilder()
            .addQueryParameter("response_type", "code")
            .addQueryParameter("client_id", config.clientId)
            .addQueryParameter("redirect_uri", config.redirectUri)
            .addQueryParameter("scope", config.scope)
            .addQueryParameter("state", state)
            .addQueryParameter("code_challenge", pkce.codeChallenge)
            .addQueryParameter("code_challenge_method", pkce.codeChallengeMethod)
            .build().toString()

    /**
     * The provider accepts the code only when redirect_uri repeats the one in the authorize URL
     * and codeVerifier is the verifier whose challenge went into it.
     */
    override suspend fun exchangeCodeForTokens(code: String, codeVerifier: String): Result<AuthTokens> =
        tokenRequest(
            "grant_type" to "authorization_code", "code" to code,
            "redirect_uri" to config.redirectUri, "code_verifier" to codeVerifier,
        )

    // A provider that issues no new refresh token leaves the old one in force.
    override suspend fun refreshTokens(refreshToken: String): Result<AuthTokens> =
        tokenRequest("grant_type" to "refresh_token", "refresh_token" to refreshToken)
            .map { it.copy(refreshToken = it.refreshToken ?: refreshToken) }

    /**
     * A non-2xx answer or a body that does not decode as UserInfo becomes a failed Result, not a
     * thrown exception.
     */
    override suspend fun getUserInfo(accessToken: String): Result<UserInfo> = call(
        Request.Builder().url(config.userInfoEndpoint).header("Authorization", "Bearer $accessToken").build()
    ) { json.decodeFromString(UserInfo.serializer(), it) }

    /**
     * The response body is ignored; only the HTTP status decides success.
     */
    override suspend fun revokeToken(token: String): Result<Unit> =
        call(post(config.revocationEndpoint, "token" to token, "token_type_hint" to "refresh_token")) { }

    /**
     * When idTokenHint is null the id_token_hint parameter is left out entirely, rather than sent
     * empty.
     */
    override fun buildEndSessionUrl(idTokenHint: String?): String =
        config.endSessionEndpoint.toHttpUrl().newBuilder()
            .apply { if (idTokenHint != null) addQueryParameter("id_token_hint", idTokenHint) }
            .addQueryParameter("client_id", config.clientId)
            .addQueryParameter("post_logout_redirect_uri", config.postLogoutRedirectUri)
            .build().toString()

    private suspend fun tokenRequest(vararg fields: Pair<String, String>): Result<AuthTokens> =
        call(post(config.tokenEndpoint, *fields)) { body ->
            val o = json.parseToJsonElement(body).jsonObject
            // Null when the key is absent or holds JSON null.
            fun str(key: String) = o[key]?.jsonPrimitive?.contentOrNull
            // A missing access_token or a non-numeric expires_in throws here, and call turns that
            // into a failed Result. expires_in is relative, so it becomes an absolute time: 3600
            // received at epoch 1000 gives expiresAt 4600.
            AuthTokens(
                accessToken = str("access_token") ?: error("No access_token in the token response"),
                refreshToken = str("refresh_token"),
                idToken = str("id_token"),
                tokenType = str("token_type") ?: "Bearer",
                expiresAt = str("expires_in")?.toLong()?.let { currentEpochSeconds() + it },
            )
        }

    /**
     * client_id is added for every form, so callers pass only their grant-specific fields.
     */
    private fun post(url: String, vararg fields: Pair<String, String>): Request {
        val form = FormBody.Builder().add("client_id", config.clientId)
        fields.forEach { (k, v) -> form.add(k, v) }
        return Request.Builder().url(url).post(form.build()).build()
    }

    /**
     * Blocking OkHttp execute runs on Dispatchers.IO, so callers may suspend from the main thread.
     */
    private suspend fun <T> call(request: Request, parse: (String) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            runCatching {
                // use closes the response, and its body with it, whether parsing succeeds or
                // throws.
                client.newCall(request).execute().use { resp ->
                    val body = resp.body?.string().orEmpty()
                    // The body is read first so the failure message can include it, e.g. "/token:
                    // HTTP 400 {...}".
                    check(resp.isSuccessful) { "${request.url.encodedPath}: HTTP ${resp.code} $body" }
                    parse(body)
                }
            }
        }
}
