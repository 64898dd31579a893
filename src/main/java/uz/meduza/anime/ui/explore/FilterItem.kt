/*
 * Renders one filter chip for a given index of a lazy list, reading the pair there as an id and a
 * display label. The chip is highlighted when the current UI state's selectedFilter equals that
 * id. Its click handler is a SetFilterAction built from the view model and that id.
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
import uz.meduza.anime.core.ui.theme.OnPrimary
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray

class FilterItem(private val items: List<Pair<String, String>>, private val viewModel: ExploreViewModel, private val uiState: State<ExploreUiState>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws; the first component is only compared against state, the
        // second is only shown.
        val (id, label) = items[i]
        // Reading uiState.value during composition makes the chip recompose on state changes, so
        // the highlight follows the selection.
        val selected = uiState.value.selectedFilter == id
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (selected) PrimaryCyan else CardDark)
                    .clickable(
                        onClick = remember(viewModel, id) {
                            // Keyed on viewModel and id, remember reuses one handler object across
                            // recompositions and builds a new one only when a key changes.
                            SetFilterAction(viewModel, id)
                        },
                    )
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = label,
                color = if (selected) OnPrimary else TextGray,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
