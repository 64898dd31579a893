/*
 * Wires the Ktor bearer-auth plugin to an AuthManager, so requests carry the current access token
 * and a 401 triggers a refresh. Both callbacks read authManager.authState.value and return tokens
 * only while it is Authenticated. Otherwise they return null, and no bearer tokens are supplied.
 */
package uz.meduza.anime.core.auth.network

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer

import uz.meduza.anime.core.auth.AuthManager
import uz.meduza.anime.core.auth.model.AuthState

/**
 * Configures the Ktor Auth plugin to inject Bearer tokens and auto-refresh.
 *
 * - [loadTokens]: called before every request to attach the access token.
 * - [refreshTokens]: called automatically when the server returns 401.
 */
fun HttpClientConfig<*>.installNexaAuth(authManager: AuthManager) {
    install(Auth) {
        bearer {
            loadTokens {
                // Reads a snapshot of the state at call time, so a later sign-out affects only the
                // next load.
                val state = authManager.authState.value
                if (state is AuthState.Authenticated) {
                    BearerTokens(
                        accessToken  = state.tokens.accessToken,
                        refreshToken = state.tokens.refreshToken ?: "",
                    )
                } else null
            }

            refreshTokens {
                // The returned string only signals success. The tokens are then re-read from
                // authState, so getValidAccessToken must have stored the refreshed tokens there
                // before returning.
                val newAccessToken = authManager.getValidAccessToken()
                if (newAccessToken != null) {
                    val state = authManager.authState.value
                    if (state is AuthState.Authenticated) {
                        BearerTokens(
                            accessToken  = state.tokens.accessToken,
                            refreshToken = state.tokens.refreshToken ?: "",
                        )
                    } else null
                } else null
            }
        }
    }
}
