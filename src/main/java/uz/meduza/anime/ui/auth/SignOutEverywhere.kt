/*
 * Calls AuthManager.signOut with true and sets no snackbar message.
 */
package uz.meduza.anime.ui.auth

import uz.meduza.anime.core.auth.AuthManager

internal suspend fun signOutEverywhere(authManager: AuthManager) {
    authManager.signOut(true)
}
