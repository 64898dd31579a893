/*
 * Draws one sort option chip in a lazy row, and the row calls invoke with its item scope and
 * index. The pair at that index gives the value to match and the label to show. The chip counts as
 * selected when the state's sortBy equals that value, and then shows a check mark, bold cyan text
 * and a raised background. Taps go to the handler that SetSortAction builds.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.CardDarkElevated
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextMuted

/**
 * Holds only references; the State is read inside invoke, so each recomposition sees the current
 * sortBy.
 */
internal class SortItem(
    private val items: List<Pair<String, String>>,
    private val viewModel: ExploreViewModel,
    private val uiState: State<ExploreUiState>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        scope.run {
            // The index has to be within items; the row in ExploreScreen counts its items by
            // sortOptions.size and passes that same list here.
            val (value, label) = items[index]
            // Selection is matched by sort value, not by the label shown.
            val isSelected = uiState.value.sortBy == value
            // Keyed on viewModel and value, so the click handler is rebuilt only when one of them
            // changes.
            val onClick = remember(viewModel, value) { SetSortAction(viewModel, value) }
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (isSelected) CardDarkElevated else CardDark.copy(alpha = 0.6f))
                    .clickable(onClick = onClick)
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = if (isSelected) "✓ $label" else label,
                    color = if (isSelected) PrimaryCyan else TextMuted,
                    fontSize = 11.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}
