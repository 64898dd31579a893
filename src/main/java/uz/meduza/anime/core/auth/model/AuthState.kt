/*
 * Sign-in status: signed out, loading, signed in with tokens and an optional profile, or failed
 * with a message.
 */
package uz.meduza.anime.core.auth.model

sealed class AuthState {
    data object Unauthenticated : AuthState()
    data object Loading : AuthState()
    data class Authenticated(val tokens: AuthTokens, val user: UserInfo?) : AuthState()
    data class Error(val message: String) : AuthState()
}
