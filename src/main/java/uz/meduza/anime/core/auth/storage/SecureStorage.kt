package uz.meduza.anime.core.auth.storage

import android.content.Context

/** The session's tokens and profile, kept in the app's private preferences. */
class SecureStorage {
    private val prefs get() = AndroidAuthContext.context.getSharedPreferences("oidc_auth", Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    fun save(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun clear() = prefs.edit().clear().apply()
}
