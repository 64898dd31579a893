/*
 * Asks AuthManager for a valid access token and sets the shared snackbar text to success or
 * failure, with null counting as failure.
 */
package uz.meduza.anime.ui.auth

import androidx.compose.runtime.MutableState
import uz.meduza.anime.core.auth.AuthManager

internal suspend fun refreshAccessToken(
    authManager: AuthManager,
    snackbarMessage: MutableState<String?>
) {
    val newToken = authManager.getValidAccessToken()
    snackbarMessage.value =
        if (newToken != null) "Token muvaffaqiyatli yangilandi!" else "Tokenni yangilab bo'lmadi"
}
