/*
 * Renders the body of the payment modal: a short instruction, then a full-width button that asks
 * ProfileViewModel to check the payment of the current order. The order id comes from a
 * MutableState owned by the caller. The button's enabled state and label come from ProfileUiState,
 * so the button only reflects a check while the view model sets isCheckingPayment.
 */
package uz.meduza.anime.ui.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextWhite

@Composable
internal fun PaymentModalColumnContent(
    viewModel: ProfileViewModel,
    context: Context,
    uiState: ProfileUiState,
    currentOrderId: MutableState<String?>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(
            text = "To'lov sahifasi ochildi. To'lovni bajargach quyidagi tugmani bosing:",
            color = TextWhite,
            fontSize = 12.sp
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The Button gets the same lambda across recompositions while viewModel and context stay
        // the same. The lambda reads currentOrderId.value only when clicked, so it uses the id
        // current at that moment.
        val onButtonClick: () -> Unit = remember(viewModel, context) {
            {
                // With no order id, a click does nothing.
                currentOrderId.value?.let { orderId ->
                    viewModel.checkPaymentStatus(orderId) { isPaid ->
                        if (!isPaid) {
                            // Only an unpaid result shows a toast; a paid result shows nothing
                            // here.
                            Toast.makeText(context, "To'lov hali amalga oshirilmagan yoki kutilmoqda", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
        Button(
            onClick = onButtonClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isCheckingPayment,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = PrimaryCyan,
                contentColor = Color.Black
            )
        ) {
            // PaymentModalButtonContent chooses the button's content from uiState.
            PaymentModalButtonContent(uiState)
        }
        Spacer(modifier = Modifier.height(6.dp))
    }
}
