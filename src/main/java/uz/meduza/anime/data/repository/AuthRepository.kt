/*
 * Signs a user in through a Nexa token exchange, a login/password pair or a new registration, and
 * signs them out. Each sign-in path sends the device name, and on success stores the returned
 * tokens and profile in the session, drops every cached entry and schedules one sync run. A
 * failure becomes a failed Result whose message comes from the server's error body when one can be
 * parsed. Logout clears the local session even when the server or identity-provider calls fail.
 */
package uz.meduza.anime.data.repository

import android.content.Context
import android.os.Build

import com.google.gson.JsonParser

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

import uz.meduza.anime.core.auth.AuthManager
import uz.meduza.anime.core.auth.model.AuthTokens
import uz.meduza.anime.core.auth.model.UserInfo
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.session.SessionManager
import uz.meduza.anime.core.sync.SyncWorker
import uz.meduza.anime.data.local.CacheManager
import uz.meduza.anime.data.models.AuthData
import uz.meduza.anime.data.models.LoginRequest
import uz.meduza.anime.data.models.NexaAuthRequest
import uz.meduza.anime.data.models.RefreshTokenRequest
import uz.meduza.anime.data.models.RegisterRequest

class AuthRepository(private val context: Context) {

    /**
     * API client and session store come from the context at construction and are shared by all
     * calls below.
     */
    private val api = ApiClient.getService(context)
    private val sessionManager = SessionManager.getInstance(context)

    /**
     * The display name takes the first non-null of username, name and displayName, and the avatar
     * prefers picture over avatar; with a null userInfo all profile fields are sent as null.
     */
    suspend fun loginWithNexa(tokens: AuthTokens, userInfo: UserInfo?): Result<AuthData> =
        withContext(Dispatchers.IO) {
            try {
                // Trimming drops the stray space when the manufacturer or model is empty, so an
                // empty manufacturer and model "Pixel" give "Pixel".
                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
                val resp = api.loginWithNexa(
                    NexaAuthRequest(
                        nexaId       = userInfo?.sub,
                        email        = userInfo?.email,
                        displayName  = userInfo?.username ?: userInfo?.name ?: userInfo?.displayName,
                        avatar       = userInfo?.picture ?: userInfo?.avatar,
                        accessToken  = tokens.accessToken,
                        idToken      = tokens.idToken,
                        deviceName   = deviceName,
                    )
                )
                val body = resp.body()
                // The call counts as successful only when the HTTP status is 2xx and the body's
                // success flag is true; an unreadable body leaves body null and takes the failure
                // branch.
                if (resp.isSuccessful && body?.success == true) {
                    // A success body without data throws here, and the catch below turns that into
                    // a failed Result.
                    val auth = body.data!!
                    sessionManager.saveSession(
                        accessToken = auth.tokens.accessToken,
                        refreshToken = auth.tokens.refreshToken,
                        userId = auth.user.id,
                        username = auth.user.username,
                        email = auth.user.email,
                        isPremium = auth.user.isPremium,
                        role = auth.user.role,
                        avatar = auth.user.avatar,
                    )
                    // These steps run only after the new session is saved, so the cleared caches
                    // and the scheduled sync start from the new account's session.
                    CacheManager.clearAllMemory()
                    CacheManager.invalidateAll()
                    SyncWorker.scheduleOnce(context)
                    Result.success(auth)
                } else {
                    // The fallback message carries the HTTP status, so a 401 with an empty error
                    // body ends in "(401)".
                    Result.failure(Exception(parseErrorMessage(resp, "Nexa ID orqali kirishda xatolik (${resp.code()})")))
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that the coroutine stops instead of the caller
                // getting a failed Result.
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }

    /**
     * Same flow as loginWithNexa, with the user's credentials sent in place of identity-provider
     * tokens.
     */
    suspend fun login(login: String, password: String): Result<AuthData> =
        withContext(Dispatchers.IO) {
            try {
                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
                val resp = api.login(LoginRequest(login, password, deviceName))
                val body = resp.body()
                if (resp.isSuccessful && body?.success == true) {
                    val auth = body.data!!
                    sessionManager.saveSession(
                        accessToken  = auth.tokens.accessToken,
                        refreshToken = auth.tokens.refreshToken,
                        userId       = auth.user.id,
                        username     = auth.user.username,
                        email        = auth.user.email,
                        isPremium    = auth.user.isPremium,
                        role         = auth.user.role,
                        avatar       = auth.user.avatar,
                    )
                    CacheManager.clearAllMemory()
                    CacheManager.invalidateAll()
                    SyncWorker.scheduleOnce(context)
                    Result.success(auth)
                } else {
                    Result.failure(Exception(parseErrorMessage(resp, "Login yoki parol noto'g'ri (${resp.code()})")))
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }

    /**
     * Same flow as login; a successful registration signs the user in at once.
     */
    suspend fun register(email: String, username: String, password: String): Result<AuthData> =
        withContext(Dispatchers.IO) {
            try {
                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
                val resp = api.register(RegisterRequest(email, username, password, deviceName = deviceName))
                val body = resp.body()
                if (resp.isSuccessful && body?.success == true) {
                    val auth = body.data!!
                    sessionManager.saveSession(
                        accessToken  = auth.tokens.accessToken,
                        refreshToken = auth.tokens.refreshToken,
                        userId       = auth.user.id,
                        username     = auth.user.username,
                        email        = auth.user.email,
                        isPremium    = auth.user.isPremium,
                        role         = auth.user.role,
                        avatar       = auth.user.avatar,
                    )
                    CacheManager.clearAllMemory()
                    CacheManager.invalidateAll()
                    SyncWorker.scheduleOnce(context)
                    Result.success(auth)
                } else {
                    Result.failure(Exception(parseErrorMessage(resp, "Ro'yxatdan o'tishda xatolik (${resp.code()})")))
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Result.failure(e)
            }
        }

    suspend fun logout() = withContext(Dispatchers.IO) {
        // Server-side logout and sign-out are best effort; local session is cleared regardless
        val refresh = sessionManager.getRefreshTokenSync()
        // The server logout call is skipped when no refresh token is stored, and any exception
        // from it is ignored.
        if (!refresh.isNullOrBlank()) {
            runCatching { api.logout(RefreshTokenRequest(refresh)) }
        }
        runCatching {
            // The identity-provider sign-out runs without opening the browser end-session page.
            AuthManager().signOut(launchBrowserEndSession = false)
        }
        // Session, caches and pending sync work are removed last, so an earlier failure cannot
        // keep the user signed in.
        sessionManager.clearSession()
        CacheManager.clearAllMemory()
        CacheManager.invalidateAll()
        SyncWorker.cancelAll(context)
    }

    /**
     * Checks "error" first and then "errors", returns the first non-blank message in an array of
     * objects, and otherwise uses a top-level "message"; for example,
     * {"errors":[{"message":""},{"message":"Taken"}]} gives "Taken".
     */
    private fun <T> parseErrorMessage(resp: Response<T>, fallback: String): String {
        return try {
            val raw = resp.errorBody()?.string()
            if (raw.isNullOrBlank()) return fallback
            // A body that is not a JSON object makes asJsonObject throw, and the catch returns the
            // fallback.
            val json = JsonParser.parseString(raw).asJsonObject
            val errorField = json.get("error") ?: json.get("errors")
            if (errorField?.isJsonArray == true) {
                val messages = errorField.asJsonArray
                    .mapNotNull { item ->
                        if (!item.isJsonObject) return@mapNotNull null
                        item.asJsonObject.get("message")?.asString?.takeIf { it.isNotBlank() }
                    }
                if (messages.isNotEmpty()) return messages.first()
            }
            // A top-level message that is not a JSON primitive makes asString throw, and this also
            // ends in the fallback.
            json.get("message")?.asString ?: fallback
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            fallback
        }
    }
}
