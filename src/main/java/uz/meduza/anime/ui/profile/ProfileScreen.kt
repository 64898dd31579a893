/*
 * Chooses between the register screen, a signed-out list and a signed-in list, based on a local
 * flag and the view model's user. Messages sit in a holder shared with the auth helpers, which set
 * it, and show as the top item. Buying premium records the order id and opens its payment page. A
 * dialog then stays up while that id is set and the known user is not premium.
 */
package uz.meduza.anime.ui.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import uz.meduza.anime.core.auth.model.AuthState
import uz.meduza.anime.core.ui.theme.BackgroundDark
import uz.meduza.anime.core.ui.theme.BadgeSeriesRed
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.PremiumGold
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.core.ui.theme.TextWhite
import uz.meduza.anime.ui.auth.ProfileAuthItemContent
import uz.meduza.anime.ui.auth.ProfileMessageItem
import uz.meduza.anime.ui.auth.ProfileAuthSecurityItem
import uz.meduza.anime.ui.auth.RegisterScreen
import uz.meduza.anime.ui.auth.refreshAccessToken
import uz.meduza.anime.ui.auth.signOutEverywhere
import uz.meduza.anime.ui.auth.signOutUser

/**
 * Signed out: the sign-in buttons and the way to the register screen. Signed in: the session's
 * user, premium, the token facts and the sign-out actions. Messages show above either.
 */
@Composable
fun ProfileScreen() {
    val viewModel: ProfileViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    // The auth state is collected separately from the profile state; it only decides whether the
    // token facts item appears.
    val authState by viewModel.authManager.authState.collectAsState()
    val authManager = viewModel.authManager
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Handed to the auth helpers as a holder, so they can post messages that show as the first
    // list item.
    val snackbarMessage = remember { mutableStateOf<String?>(null) }
    // Set once buyPremium hands back an order; a non-null value keeps the payment dialog open.
    val currentOrderId = remember { mutableStateOf<String?>(null) }
    var showRegister by remember { mutableStateOf(false) }

    // The register screen replaces everything else, and the early return skips the list and
    // dialog. A finished registration closes it and reloads the user.
    if (showRegister) {
        RegisterScreen(onBack = { showRegister = false }, onRegistered = { showRegister = false; viewModel.loadUser() })
        return
    }
    val user = uiState.user
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(BackgroundDark),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (snackbarMessage.value != null) item { ProfileMessageItem(snackbarMessage)(this) }
        // uiState.user, not authState, decides which list is shown.
        if (user == null) {
            item { ProfileAuthItemContent(scope, authManager, snackbarMessage) }
            item {
                TextButton(onClick = { showRegister = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("E-mail bilan ro'yxatdan o'tish", color = PrimaryCyan, fontSize = 13.sp)
                }
            }
        } else {
            item {
                Column(Modifier.fillMaxWidth().background(CardDark, RoundedCornerShape(16.dp)).padding(16.dp)) {
                    Text(user.username, color = TextWhite, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    user.email?.let { Text(it, color = TextGray, fontSize = 13.sp) }
                    if (user.isPremium) Text("Premium", color = PremiumGold, fontWeight = FontWeight.Bold)
                }
            }
            // Offered only to users who are not premium.
            if (!user.isPremium) item {
                Button(
                    onClick = {
                        viewModel.buyPremium { order ->
                            currentOrderId.value = order.id
                            // Opens the order's payment URL in whatever app handles ACTION_VIEW
                            // for it.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(order.paymentUrl)))
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PremiumGold, contentColor = Color.Black)
                ) { Text("Premium sotib olish", fontWeight = FontWeight.SemiBold) }
            }
            (authState as? AuthState.Authenticated)?.let { state -> item { ProfileAuthSecurityItem(state) } }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Runs in the screen's coroutine scope, so it is cancelled if the screen
                    // leaves composition.
                    OutlinedButton(onClick = { scope.launch { refreshAccessToken(authManager, snackbarMessage) } }, Modifier.fillMaxWidth()) {
                        Text("Tokenni yangilash", color = PrimaryCyan)
                    }
                    // The auth sign-out finishes before the view model's logout runs, both in one
                    // coroutine.
                    OutlinedButton(
                        onClick = { scope.launch { signOutUser(authManager, snackbarMessage); viewModel.logout() } },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Chiqish", color = BadgeSeriesRed) }
                    TextButton(onClick = { scope.launch { signOutEverywhere(authManager); viewModel.logout() } }, Modifier.fillMaxWidth()) {
                        Text("Barcha qurilmalardan chiqish", color = TextGray, fontSize = 13.sp)
                    }
                }
            }
        }
    }
    // A null user makes the check false, so no dialog appears without a known user. Once the user
    // turns premium, the dialog goes away even if an order id is still set.
    if (currentOrderId.value != null && user?.isPremium == false) {
        // Dismissing only forgets the order id; it does not cancel the order itself.
        Dialog(onDismissRequest = { currentOrderId.value = null }) {
            Surface(shape = RoundedCornerShape(16.dp), color = CardDark) {
                PaymentModalColumnContent(viewModel, context, uiState, currentOrderId)
            }
        }
    }
}
