package uz.meduza.anime.core.auth.browser

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object AndroidOAuthSessionBridge {

    private val mutex = Mutex()
    private var pendingDeferred: CompletableDeferred<String>? = null

    /**
     * Registers a pending authentication request and returns a deferred that will
     * be completed when the redirect callback is passed to [notifyCallback].
     * Any previously pending request is cancelled.
     */
    suspend fun registerPendingSession(): CompletableDeferred<String> {
        return mutex.withLock {
            pendingDeferred?.cancel()
            val deferred = CompletableDeferred<String>()
            pendingDeferred = deferred
            deferred
        }
    }

    /**
     * Completes the pending session with the callback URL.
     */
    fun notifyCallback(callbackUrl: String) {
        val deferred = pendingDeferred
        if (deferred != null) {
            deferred.complete(callbackUrl)
            pendingDeferred = null
        }
    }

    /**
     * Cancels the currently pending session.
     */
    fun cancelPending(reason: String) {
        val deferred = pendingDeferred
        if (deferred != null) {
            deferred.completeExceptionally(IllegalStateException(reason))
            pendingDeferred = null
        }
    }
}
