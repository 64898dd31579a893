package uz.meduza.anime.core.auth.browser

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import kotlinx.coroutines.withTimeout
import uz.meduza.anime.core.auth.storage.AndroidAuthContext

class OAuthBrowser {

    suspend fun openAuthSession(authUrl: String, redirectUri: String): String {
        val ctx = AndroidAuthContext.context
        val deferred = AndroidOAuthSessionBridge.registerPendingSession()

        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .build()

        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            customTabsIntent.launchUrl(ctx, Uri.parse(authUrl))

            // Wait for callback with a 5-minute timeout
            return withTimeout(5 * 60 * 1000L) {
                deferred.await()
            }
        } catch (e: Exception) {
            // A session that a newer one replaced is already cancelled; the pending one is the newer's.
            if (deferred.isActive) AndroidOAuthSessionBridge.cancelPending("Authentication session cancelled: ${e.message}")
            throw e
        }
    }
}
