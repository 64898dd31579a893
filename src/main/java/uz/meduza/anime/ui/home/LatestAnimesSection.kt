/*
 * Draws a titled horizontal row of the latest anime from HomeUiState, one AnimeCard per entry,
 * with shorter badge texts than AnimeRowItem uses. Tapping a card passes that anime's slug and 0
 * to onAnimeClick.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.meduza.anime.core.ui.components.AnimeCard

@Composable
internal fun LazyItemScope.LatestAnimesSection(
    uiState: State<HomeUiState>,
    onAnimeClick: (String, Int) -> Unit
) {
    Column(modifier = Modifier.padding(top = 24.dp)) {
        SectionHeader(title = "YANGI", subtitle = "Yangi dublyaj qilingan seriyalar")
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Reading uiState.value here makes the row recompose when latestAnimes changes; an
            // empty list leaves only the section header visible.
            items(uiState.value.latestAnimes) { latestAnime ->
                AnimeCard(
                    title = latestAnime.title,
                    posterUrl = latestAnime.posterUrl,
                    type = latestAnime.type,
                    badgeText = if (latestAnime.type.equals(
                            "MOVIE",
                            ignoreCase = true
                        )
                    ) "Film" else "${latestAnime.totalReleasedEpisodes} ta qism",
                    rating = latestAnime.rating,
                    ratingCount = latestAnime.ratingCount,
                    onClick = { onAnimeClick(latestAnime.slug, 0) }
                )
            }
        }
    }
}
