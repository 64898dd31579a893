/*
 * A WebViewClient that sets the shared isWebViewLoading state to false when a page finishes
 * loading or when the four-argument error callback reports a failure.
 */
package uz.meduza.anime.ui.auth

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class RegisterScreenWebViewClient(private val isWebViewLoading: MutableState<Boolean>) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        isWebViewLoading.value = false
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        isWebViewLoading.value = false
    }
}
