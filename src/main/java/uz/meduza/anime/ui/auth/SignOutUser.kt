/*
 * Calls AuthManager.signOut with false, then sets the snackbar message after that suspend call
 * returns.
 */
package uz.meduza.anime.ui.auth

import androidx.compose.runtime.MutableState
import uz.meduza.anime.core.auth.AuthManager

internal suspend fun signOutUser(
    authManager: AuthManager,
    snackbarMessage: MutableState<String?>
) {
    authManager.signOut(false)
    snackbarMessage.value = "Hisobdan chiqildi"
}
