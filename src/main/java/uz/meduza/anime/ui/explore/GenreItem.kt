/*
 * Renders one genre chip for a given index of a lazy list, showing the genre name beside a small
 * close icon on a fixed cyan background. Unlike the filter chips, these chips have no selected
 * state, so each one looks the same. Tapping anywhere on a chip runs a ToggleGenreAction built
 * from the view model and that genre.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.data.models.GenreDto

class GenreItem(private val items: List<GenreDto>, private val viewModel: ExploreViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws.
        val g = items[i]
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(PrimaryCyan)
                    .clickable(
                        onClick = remember(viewModel, g) {
                            // Keyed on viewModel and the whole GenreDto, remember builds a new
                            // handler only when either key changes by equals, and otherwise reuses
                            // the same one.
                            ToggleGenreAction(viewModel, g)
                        },
                    )
                    .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Spaces the name and icon 4dp apart and centres them vertically in the chip.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = g.name,
                    color = Color.Black,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The icon has no click handler of its own, so a tap on it is handled by the
                // enclosing Box.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Olib tashlash",
                    modifier = Modifier.size(12.dp),
                    tint = Color.Black.copy(alpha = 0.7f),
                )
            }
        }
    }
}
