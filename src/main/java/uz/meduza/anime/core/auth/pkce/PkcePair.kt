package uz.meduza.anime.core.auth.pkce

/** PKCE S256 code_verifier + code_challenge pair. Per RFC 7636. */
data class PkcePair(
    val codeVerifier: String,
    val codeChallenge: String,
    val codeChallengeMethod: String = "S256",
)
