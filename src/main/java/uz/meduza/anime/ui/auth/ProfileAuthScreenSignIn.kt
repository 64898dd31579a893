/*
 * Adapts authManager.signIn() into a suspending function of a CoroutineScope; invoking it calls
 * signIn and ignores the scope.
 */
package uz.meduza.anime.ui.auth

import kotlinx.coroutines.CoroutineScope
import uz.meduza.anime.core.auth.AuthManager

class ProfileAuthScreenSignIn(
    private val authManager: AuthManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        authManager.signIn()
    }
}
