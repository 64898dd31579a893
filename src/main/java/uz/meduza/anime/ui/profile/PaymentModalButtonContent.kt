/*
 * Fills the payment check button: a small black spinner while a check is running, otherwise the
 * label.
 */
package uz.meduza.anime.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The payment check button's content: a spinner while the check runs. */
@Composable
internal fun PaymentModalButtonContent(uiState: ProfileUiState) {
    if (uiState.isCheckingPayment) {
        // Sized to 18dp, it fits inside the button at label height.
        CircularProgressIndicator(Modifier.size(18.dp), color = Color.Black, strokeWidth = 2.dp)
    } else {
        Text("To'lovni tekshirish", fontWeight = FontWeight.SemiBold)
    }
}
