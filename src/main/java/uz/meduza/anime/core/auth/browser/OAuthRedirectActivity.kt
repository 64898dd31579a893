package uz.meduza.anime.core.auth.browser

import android.app.Activity
import android.os.Bundle

/** Receives the redirect to OidcConfig.redirectUri (registered in the manifest) and hands it on. */
class OAuthRedirectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.data?.let { AndroidOAuthSessionBridge.notifyCallback(it.toString()) }
        finish()
    }
}
