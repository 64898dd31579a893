package uz.meduza.anime.core.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The OIDC userinfo claims. */
@Serializable
data class UserInfo(
    val sub: String? = null,
    val email: String? = null,
    @SerialName("preferred_username") val username: String? = null,
    val name: String? = null,
    val displayName: String? = null,
    val picture: String? = null,
    val avatar: String? = null,
)
