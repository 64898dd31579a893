package uz.meduza.anime.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.width
import uz.meduza.anime.core.ui.components.AnimeCard
import uz.meduza.anime.data.models.AnimeDto

/** A popular anime: its poster card, a little wider, with the year or type under the title. */
@Composable
internal fun PopularAnimeCard(anime: AnimeDto, onClick: () -> Unit) {
    AnimeCard(
        title = anime.title,
        posterUrl = anime.posterUrl,
        type = anime.type,
        subtitle = listOfNotNull(anime.year?.toString(), anime.type).joinToString(" \u2022 "),
        rating = anime.rating,
        ratingCount = anime.ratingCount,
        onClick = onClick,
        modifier = Modifier.width(160.dp),
    )
}
