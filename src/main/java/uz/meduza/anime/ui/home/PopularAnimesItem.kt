/*
 * Builds the popular-anime section of the home list: a header above a horizontally scrolling row
 * of cards. The cards come from the popularAnimes list in the shared home UI state. Tapping a card
 * passes that anime's slug and the fixed value 1 to the click callback.
 */
package uz.meduza.anime.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class PopularAnimesItem(
    private val uiState: State<HomeUiState>,
    private val onAnimeClick: (String, Int) -> Unit,
) {
    /**
     * Content is an extension on LazyItemScope, so it can only be called from inside a lazy list's
     * item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier.padding(top = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SectionHeader(
                title = "ENG MASHHUR ANIMELAR",
                subtitle = "Foydalanuvchilar tomonidan eng ko'p ko'rilgan",
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Reading uiState.value here subscribes this composition to the state, so a new
                // popularAnimes list recomposes the row. An empty list leaves the header above an
                // empty row.
                items(uiState.value.popularAnimes) { anime ->
                    PopularAnimeCard(
                        anime = anime,
                        onClick = { onAnimeClick(anime.slug, 1) },
                    )
                }
            }
        }
    }
}
