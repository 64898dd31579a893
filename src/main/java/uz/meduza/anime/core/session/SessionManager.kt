/*
 * Stores the backend session, tokens plus the user's profile fields, in a private "session"
 * preferences file and rebuilds the user from it. A non-blank access token is what counts as
 * signed in: getUser returns null without one, and ApiClient's interceptor sends it on requests.
 * getInstance hands out one shared instance per application context.
 */
package uz.meduza.anime.core.session

import android.content.Context
import uz.meduza.anime.data.models.UserDto

/** The backend session (tokens and the signed-in user), kept in the app's preferences. */
class SessionManager private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun saveSession(
        accessToken: String,
        refreshToken: String?,
        userId: String,
        username: String,
        email: String?,
        isPremium: Boolean,
        role: String?,
        avatar: String?,
    ) {
        // apply writes to disk in the background, but readers see the new values at once;
        // putString with a null value removes that key.
        prefs.edit()
            .putString(ACCESS, accessToken).putString(REFRESH, refreshToken)
            .putString(USER_ID, userId).putString(USERNAME, username).putString(EMAIL, email)
            .putBoolean(PREMIUM, isPremium).putString(ROLE, role).putString(AVATAR, avatar)
            .apply()
    }

    fun getAccessTokenSync(): String? = prefs.getString(ACCESS, null)

    fun getRefreshTokenSync(): String? = prefs.getString(REFRESH, null)

    /**
     * A missing or blank token counts as signed out.
     */
    fun isLoggedIn(): Boolean = !getAccessTokenSync().isNullOrBlank()

    /** The signed-in user, or null without a session. */
    fun getUser(): UserDto? = if (!isLoggedIn()) null else UserDto(
        id = prefs.getString(USER_ID, null).orEmpty(),
        username = prefs.getString(USERNAME, null).orEmpty(),
        email = prefs.getString(EMAIL, null),
        isPremium = prefs.getBoolean(PREMIUM, false),
        role = prefs.getString(ROLE, null),
        avatar = prefs.getString(AVATAR, null),
    )

    fun clearSession() {
        // clear removes every key in the file, tokens and profile alike.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val ACCESS = "access_token"
        private const val REFRESH = "refresh_token"
        private const val USER_ID = "user_id"
        private const val USERNAME = "username"
        private const val EMAIL = "email"
        private const val PREMIUM = "is_premium"
        private const val ROLE = "role"
        private const val AVATAR = "avatar"

        private var instance: SessionManager? = null

        /** One per application. */
        @Synchronized
        fun getInstance(context: Context): SessionManager {
            val app = context.applicationContext
            // The identity check builds a new instance if a different application context arrives.
            return instance?.takeIf { it.context === app } ?: SessionManager(app).also { instance = it }
        }
    }
}
