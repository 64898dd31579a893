/*
 * Shows one anime as an AnimeCard whose click reports the anime's slug together with 0.
 */
package uz.meduza.anime.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uz.meduza.anime.core.ui.components.AnimeCard
import uz.meduza.anime.data.models.AnimeDto

@Composable
internal fun LazyItemScope.AnimeRowItem(
    anime: AnimeDto,
    onAnimeClick: (String, Int) -> Unit
) {
    AnimeCard(
        title = anime.title,
        posterUrl = anime.posterUrl,
        type = anime.type,
        badgeText = if (anime.type.equals(
                "MOVIE",
                ignoreCase = true
            )
        ) "To'liq metrajli film" else "Serial \u2022 ${anime.totalReleasedEpisodes} qism",
        rating = anime.rating,
        ratingCount = anime.ratingCount,
        onClick = { onAnimeClick(anime.slug, 0) }
    )
}
