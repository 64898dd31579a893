package uz.meduza.anime.core.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import uz.meduza.anime.core.auth.browser.OAuthBrowser
import uz.meduza.anime.core.auth.config.OidcConfig
import uz.meduza.anime.core.auth.model.AuthState
import uz.meduza.anime.core.auth.model.AuthTokens
import uz.meduza.anime.core.auth.model.UserInfo
import uz.meduza.anime.core.auth.pkce.PkceGenerator
import uz.meduza.anime.core.auth.repository.AuthRepository
import uz.meduza.anime.core.auth.repository.AuthRepositoryImpl
import uz.meduza.anime.core.auth.storage.SecureStorage
import uz.meduza.anime.core.auth.util.currentEpochSeconds

/**
 * The main facade for authentication management in the OIDC SDK.
 * Orchestrates the complete OIDC Authorization Code + PKCE flow.
 */
class AuthManager(
    val config: OidcConfig = OidcConfig(),
    private val repository: AuthRepository = AuthRepositoryImpl(config),
    private val secureStorage: SecureStorage = SecureStorage(),
    private val oAuthBrowser: OAuthBrowser = OAuthBrowser()
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val refreshMutex = Mutex()

    private val _authState = MutableStateFlow<AuthState>(AuthState.Unauthenticated)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    private val json = Json {
        // Lets stored JSON holding fields the model lacks still decode.
        ignoreUnknownKeys = true
        isLenient = true
    }

    init {
        // Automatically load/validate existing session on initialization
        scope.launch {
            // Until this finishes, authState reads Unauthenticated even when a session is stored.
            checkExistingSession()
        }
    }

    /**
     * Loads tokens from secure storage, validates them, and refreshes if expired.
     * Updates [authState] appropriately.
     */
    suspend fun checkExistingSession(): AuthState = refreshMutex.withLock {
        val tokensJson = secureStorage.get(KEY_TOKENS)
        if (tokensJson.isNullOrBlank()) {
            _authState.value = AuthState.Unauthenticated
            return@withLock AuthState.Unauthenticated
        }

        try {
            val savedTokens = json.decodeFromString(AuthTokens.serializer(), tokensJson)

            var activeTokens = savedTokens
            // Uses the same 60 as getValidAccessToken, so both paths judge expiry alike.
            if (savedTokens.isExpired(60L, currentEpochSeconds())) {
                val refreshToken = savedTokens.refreshToken
                if (refreshToken == null) {
                    secureStorage.clear()
                    _authState.value = AuthState.Unauthenticated
                    return@withLock AuthState.Unauthenticated
                }

                // Refresh token flow
                val refreshResult = repository.refreshTokens(refreshToken)
                if (refreshResult.isSuccess) {
                    activeTokens = refreshResult.getOrThrow()
                    // Save updated tokens
                    secureStorage.save(
                        KEY_TOKENS,
                        json.encodeToString(AuthTokens.serializer(), activeTokens)
                    )
                } else {
                    // Refresh failed - clear session
                    secureStorage.clear()
                    _authState.value = AuthState.Unauthenticated
                    return@withLock AuthState.Unauthenticated
                }
            }

            val userInfoJson = secureStorage.get(KEY_USER)
            val userInfo = if (!userInfoJson.isNullOrBlank()) {
                // A corrupt profile alone does not end the session; the state becomes
                // Authenticated with a null user.
                runCatching {
                    json.decodeFromString(UserInfo.serializer(), userInfoJson)
                }.getOrNull()
            } else {
                null
            }

            val newState = AuthState.Authenticated(activeTokens, userInfo)
            _authState.value = newState
            newState
        } catch (e: Exception) {
            // Unusable stored session - drop it
            secureStorage.clear()
            _authState.value = AuthState.Unauthenticated
            AuthState.Unauthenticated
        }
    }

    /**
     * Initiates the complete Authorization Code flow.
     * Generates PKCE parameters, opens browser, extracts authorization code from redirect URI,
     * exchanges code for tokens, gets userinfo profile, and updates session.
     */
    suspend fun signIn(): Result<AuthTokens> {
        _authState.value = AuthState.Loading
        return try {
            val pkce = PkceGenerator.generate()
            // The state value comes from a second, independent generation, so it reveals nothing
            // about the PKCE verifier.
            val state = PkceGenerator.generate().codeVerifier.take(16) // random state param string

            val authorizeUrl = repository.buildAuthorizeUrl(pkce, state)

            // Open browser session
            val responseUrl = oAuthBrowser.openAuthSession(
                authUrl = authorizeUrl,
                redirectUri = config.redirectUri
            )

            // Parse code and state from response URL
            val params = parseQueryParams(responseUrl)
            val authCode = params["code"] ?: throw IllegalStateException("Authorization code not found in callback response: $responseUrl")
            val returnedState = params["state"]
            // A callback without a state parameter gives null here and is rejected like a wrong
            // value.
            if (returnedState != state) {
                throw IllegalStateException("State mismatch (possible CSRF attack). Expected: $state, got: $returnedState")
            }

            // Exchange code for tokens
            val tokens = repository.exchangeCodeForTokens(authCode, pkce.codeVerifier).getOrThrow()

            // Save tokens securely
            secureStorage.save(
                KEY_TOKENS,
                json.encodeToString(AuthTokens.serializer(), tokens)
            )

            // Fetch and save user profile
            val userInfo = repository.getUserInfo(tokens.accessToken).getOrNull()
            // A failed userinfo call is not fatal; sign-in still succeeds with no stored profile.
            if (userInfo != null) {
                secureStorage.save(
                    KEY_USER,
                    json.encodeToString(UserInfo.serializer(), userInfo)
                )
            }

            _authState.value = AuthState.Authenticated(tokens, userInfo)
            Result.success(tokens)
        } catch (e: Throwable) {
            val errorMsg = e.message ?: "Sign-in failed"
            // On failure the state stays Error rather than Unauthenticated until another call
            // changes it.
            _authState.value = AuthState.Error(errorMsg)
            Result.failure(e)
        }
    }

    /** The profile's sign-in buttons each run this sign-in; true when it succeeded. */
    suspend fun telegramLogin(): Boolean = signIn().isSuccess

    suspend fun googleLogin(): Boolean = signIn().isSuccess

    suspend fun startEmailAuth() {
        signIn()
    }

    /**
     * Logs out: clears local session and optionally opens the end-session endpoint with the ID token.
     */
    suspend fun signOut(launchBrowserEndSession: Boolean = false): Result<Unit> {
        return try {
            val currentState = _authState.value
            // Tokens are captured before the lines below wipe storage and state, since they are
            // needed for the ID token hint and revocation.
            val activeTokens = (currentState as? AuthState.Authenticated)?.tokens

            // Clear local storage
            secureStorage.clear()
            _authState.value = AuthState.Unauthenticated

            if (launchBrowserEndSession) {
                val endSessionUrl = repository.buildEndSessionUrl(activeTokens?.idToken)
                // Launch end session page in browser
                runCatching {
                    // A browser failure is swallowed so local sign-out still reports success.
                    oAuthBrowser.openAuthSession(endSessionUrl, config.postLogoutRedirectUri)
                }
            }

            // Revoke refresh token on server in background (best-effort)
            activeTokens?.refreshToken?.let { refToken ->
                scope.launch {
                    // Runs on the manager's scope and is not awaited; SupervisorJob keeps a failed
                    // revoke from cancelling other work there.
                    repository.revokeToken(refToken)
                }
            }

            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Retrieves a valid access token, refreshing it if it has expired.
     * Safe for concurrent calls (Mutex-locked).
     */
    suspend fun getValidAccessToken(): String? {
        // Session loading takes the same lock, so it runs before locking
        if (_authState.value !is AuthState.Authenticated) {
            // Mutex is not reentrant, so this call must stay outside the withLock block below or
            // it would deadlock.
            val checkState = checkExistingSession()
            return if (checkState is AuthState.Authenticated) {
                checkState.tokens.accessToken
            } else {
                null
            }
        }

        // Another caller may have refreshed or cleared the session while this one waited for the
        // lock, so state is read again only after locking; a second caller then finds fresh tokens
        // and skips the network refresh.
        return refreshMutex.withLock {
            val currentState = _authState.value as? AuthState.Authenticated ?: return null

            val tokens = currentState.tokens
            if (!tokens.isExpired(60L, currentEpochSeconds())) {
                return tokens.accessToken
            }

            // Without a refresh token the expired tokens stay in authState, and every call returns
            // null until sign-in.
            val refreshToken = tokens.refreshToken ?: return null

            // Refresh token
            val refreshResult = repository.refreshTokens(refreshToken)
            if (refreshResult.isSuccess) {
                val newTokens = refreshResult.getOrThrow()
                secureStorage.save(
                    KEY_TOKENS,
                    json.encodeToString(AuthTokens.serializer(), newTokens)
                )
                // The user profile is carried over because a refresh does not fetch userinfo
                // again.
                _authState.value = AuthState.Authenticated(newTokens, currentState.user)
                newTokens.accessToken
            } else {
                // Failed refresh - session terminated
                secureStorage.clear()
                _authState.value = AuthState.Unauthenticated
                null
            }
        }
    }

    /**
     * Small helper for parsing query parameters from redirect URIs.
     */
    private fun parseQueryParams(url: String): Map<String, String> {
        val queryStart = url.indexOf("?")
        if (queryStart == -1) return emptyMap()
        val query = url.substring(queryStart + 1)
        return query.split("&")
            .mapNotNull { part ->
                val keyVal = part.split("=", limit = 2)
                // Parts without "=" are dropped; values are taken verbatim, without
                // percent-decoding. For "?code=a&state=b&x", the result is code to a and state to
                // b.
                if (keyVal.size == 2) {
                    keyVal[0] to keyVal[1]
                } else {
                    null
                }
            }
            .toMap()
    }

    companion object {
        private const val KEY_TOKENS = "oidc_auth_tokens"
        private const val KEY_USER = "oidc_user_info"
    }
}
