/*
 * Declares the PKCE authorization-code flow: building authorize and end-session URLs, exchanging a
 * code with its verifier, refreshing, reading user info and revoking. Network calls suspend and
 * report failure through Result.
 */
package uz.meduza.anime.core.auth.repository

import uz.meduza.anime.core.auth.model.AuthTokens
import uz.meduza.anime.core.auth.model.UserInfo
import uz.meduza.anime.core.auth.pkce.PkcePair

interface AuthRepository {
    fun buildAuthorizeUrl(pkce: PkcePair, state: String): String
    /**
     * codeVerifier must come from the same PkcePair given to buildAuthorizeUrl.
     */
    suspend fun exchangeCodeForTokens(code: String, codeVerifier: String): Result<AuthTokens>
    suspend fun refreshTokens(refreshToken: String): Result<AuthTokens>
    suspend fun getUserInfo(accessToken: String): Result<UserInfo>
    suspend fun revokeToken(token: String): Result<Unit>
    fun buildEndSessionUrl(idTokenHint: String? = null): String
}
