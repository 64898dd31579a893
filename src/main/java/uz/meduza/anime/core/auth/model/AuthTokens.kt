package uz.meduza.anime.core.auth.model

import kotlinx.serialization.Serializable
import uz.meduza.anime.core.auth.util.currentEpochSeconds

@Serializable
data class AuthTokens(
    val accessToken: String,
    val refreshToken: String? = null,
    val idToken: String? = null,
    val tokenType: String = "Bearer",
    /** Epoch seconds when the access token expires; null when the provider gave no lifetime. */
    val expiresAt: Long? = null,
) {
    fun isExpired(leewaySeconds: Long = 0L, nowEpochSeconds: Long = currentEpochSeconds()): Boolean =
        expiresAt != null && nowEpochSeconds + leewaySeconds >= expiresAt
}
