/*
 * Draws a small rounded chip for a lazy list. Tapping the chip calls the view model's clearGenres.
 * The chip shows a close icon next to a label, both in the same tint.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The LazyItemScope parameter matches the lazy item content type, but the body never reads it.
 */
internal class ClearGenresItem(
    private val viewModel: ExploreViewModel
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The modifier order matters. Clip comes before background, so the fill is rounded.
        // Clickable comes before padding, so the whole chip, padding included, responds to taps.
        // The border uses the same 14.dp shape.
        Box(
            Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(Color.Red.copy(alpha = 0.15f))
                .border(1.dp, Color.Red.copy(alpha = 0.3f), RoundedCornerShape(14.dp))
                .clickable(onClick = viewModel::clearGenres)
                .padding(horizontal = 10.dp, vertical = 5.dp)
        ) {
            // Icon and text sit 4.dp apart, and vertical centering lines up the 13.dp icon with
            // the 11.sp text.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Tozalash",
                    modifier = Modifier.size(13.dp),
                    tint = Color(0xFFFF6B6B)
                )
                Text(
                    "Tozalash",
                    color = Color(0xFFFF6B6B),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
