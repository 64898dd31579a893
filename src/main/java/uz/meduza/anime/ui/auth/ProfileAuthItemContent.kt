/*
 * Renders a left-aligned column of three sign-in buttons inside a lazy list item, each launching
 * an AuthManager call in the caller's coroutine scope. The Telegram and Google buttons wait for a
 * Boolean result and write one of two fixed texts into the caller's snackbarMessage state. The
 * e-mail button starts e-mail sign-in without reading any result, so it never sets a message.
 */
package uz.meduza.anime.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uz.meduza.anime.core.auth.AuthManager
import uz.meduza.anime.MeduzaCardElevated
import uz.meduza.anime.MeduzaCyan

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item block, though the
 * body never uses the receiver.
 */
@Composable
fun LazyItemScope.ProfileAuthItemContent(
    scope: CoroutineScope,
    authManager: AuthManager,
    snackbarMessage: MutableState<String?>
) {
    // Children are spaced 10 dp apart, and the two upper buttons fill the width at a fixed 46 dp
    // height with 10 dp corners.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        OutlinedButton(
            onClick = {
                scope.launch {
                    // Each tap launches its own coroutine, so repeated taps start separate login
                    // attempts, and whichever finishes last overwrites snackbarMessage.
                    val success = authManager.telegramLogin()
                    if (success) {
                        snackbarMessage.value = "Успешный вход! Избранное синхронизировано."
                    } else {
                        snackbarMessage.value = "Не удалось войти. Проверьте интернет."
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MeduzaCyan
            )
        ) {
            Text("Регистрация через Telegram", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Button(
            onClick = {
                scope.launch {
                    val success = authManager.googleLogin()
                    if (success) {
                        snackbarMessage.value = "Успешный вход! Избранное синхронизировано."
                    } else {
                        snackbarMessage.value = "Не удалось войти. Проверьте интернет."
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MeduzaCardElevated
            )
        ) {
            Text("Авторизация через Google")
        }
        // The result of startEmailAuth is not read here, unlike the two buttons above.
        TextButton(
            onClick = { scope.launch { authManager.startEmailAuth() } },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Войти по e-mail", color = Color.White, fontSize = 13.sp)
        }
    }
}
