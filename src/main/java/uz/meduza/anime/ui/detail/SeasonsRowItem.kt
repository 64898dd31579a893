/*
 * Draws a horizontal row of season chips for an anime detail screen, packaged as an object that
 * can be handed over as the content of a lazy-list item. Each chip's highlight comes from reading
 * `uiState.value.selectedSeason` during composition. Clicking a chip calls
 * `viewModel.selectSeason` with this screen's slug and that chip's season number.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.data.models.AnimeDto

/**
 * Implements the composable function type over `LazyItemScope`, so an instance stands in for an
 * item lambda; all inputs are fixed at construction.
 */
internal class SeasonsRowItem(
    private val anime: AnimeDto,
    private val uiState: State<AnimeDetailUiState>,
    private val viewModel: AnimeDetailViewModel,
    private val slug: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(10.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // An empty season list yields an empty row, but the 10dp spacer above is still
            // emitted.
            val seasons = anime.seasons
            items(seasons) { dto ->
                // The chip of the currently selected season is highlighted
                val selected = uiState.value.selectedSeason == dto.seasonNumber
                // Keyed on viewModel, slug and dto, so the click lambda is rebuilt only when one
                // of them changes.
                val onClick = remember(viewModel, slug, dto) {
                    { viewModel.selectSeason(slug, dto.seasonNumber) }
                }
                // Clip comes before background so the fill is rounded, and clickable precedes
                // padding so the padded area also takes clicks.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (selected) PrimaryCyan else CardDark)
                        .clickable(onClick = onClick)
                        .padding(horizontal = 14.dp, vertical = 6.dp)
                ) {
                    Text(
                        "${dto.seasonNumber}-Fasl",
                        color = if (selected) Color.Black else TextGray,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
