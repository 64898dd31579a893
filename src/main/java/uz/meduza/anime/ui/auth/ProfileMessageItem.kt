/*
 * Draws a dismissible message banner as a lazy-list item, with its text read from a shared
 * MutableState<String?>. That same state is also the dismiss switch: tapping the close mark writes
 * null into it, and the caller that owns the state decides whether the item is shown.
 */
package uz.meduza.anime.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.meduza.anime.MeduzaCyan
import uz.meduza.anime.MeduzaTextGray
import uz.meduza.anime.MeduzaTextWhite

class ProfileMessageItem(
    private val snackbarMessage: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Clip and border share one 8dp rounded shape so the translucent cyan fill stays inside
        // the outline, and padding after the border insets the content, not the frame.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(MeduzaCyan.copy(alpha = 0.2f))
                .border(1.dp, MeduzaCyan, RoundedCornerShape(8.dp)).padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null message shows as empty text, leaving only the close mark if composed
                // while null.
                Text(
                    snackbarMessage.value ?: "",
                    color = MeduzaTextWhite,
                    fontSize = 12.sp
                )
                Text(
                    "✕",
                    color = MeduzaTextGray,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable {
                        // This state write makes every reader of snackbarMessage recompose; the
                        // LazyItemScope argument goes unused.
                        snackbarMessage.value = null
                    }
                )
            }
        }
    }
}
