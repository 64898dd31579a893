/*
 * Renders one explore grid cell: it takes the anime at the given index, derives a subtitle from
 * its type and shows it through AnimeCard at full width.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import uz.meduza.anime.core.ui.components.AnimeCard
import uz.meduza.anime.data.models.AnimeDto

internal class ExploreGridItemContent(
    private val items: List<AnimeDto>,
    private val onAnimeClick: (String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be below items.size, or this lookup throws.
        val anime = items[index]
        // Case is ignored, so "movie" also gets the fixed film label; any other type shows the
        // released episode count, e.g. 12 gives "12 ta qism".
        val subtitle = if (anime.type.equals("MOVIE", ignoreCase = true)) {
            "To'liq metrajli film"
        } else {
            "${anime.totalReleasedEpisodes} ta qism"
        }
        // The handler is rebuilt only when the callback or the anime changes, so onClick stays the
        // same object across recompositions.
        val onClick = remember(onAnimeClick, anime) { AnimeClickAction(onAnimeClick, anime) }

        AnimeCard(
            title = anime.title,
            posterUrl = anime.posterUrl,
            type = anime.type,
            subtitle = subtitle,
            rating = anime.rating,
            ratingCount = anime.ratingCount,
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
