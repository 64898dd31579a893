/*
 * Holds the sign-in provider settings and derives every provider endpoint from the issuer,
 * recomputing each URL whenever it is read.
 */
package uz.meduza.anime.core.auth.config

data class OidcConfig(
    // The system property oidc.issuer points the sign-in at another provider (tests: the stand-in).
    val issuer: String = System.getProperty("oidc.issuer") ?: "https://auth.example/",
    val clientId: String = "",
    val redirectUri: String = "com.example.app://callback",
    val postLogoutRedirectUri: String = "com.example.app://callback",
    val scope: String = "openid profile email offline_access",
) {
    /**
     * trimEnd removes every trailing slash before the path is appended, so an issuer ending in "/"
     * or "//" still gives exactly one slash before "oidc/auth".
     */
    val authorizationEndpoint: String get() = "${issuer.trimEnd('/')}/oidc/auth"
    val tokenEndpoint: String get() = "${issuer.trimEnd('/')}/oidc/token"
    val userInfoEndpoint: String get() = "${issuer.trimEnd('/')}/oidc/me"
    val endSessionEndpoint: String get() = "${issuer.trimEnd('/')}/oidc/session/end"
    val revocationEndpoint: String get() = "${issuer.trimEnd('/')}/oidc/token/revocation"
}
