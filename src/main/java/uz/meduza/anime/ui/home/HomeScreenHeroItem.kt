/*
 * Shows one anime in a hero banner card and routes both of its taps to one callback.
 */
package uz.meduza.anime.ui.home

import androidx.compose.runtime.Composable
import uz.meduza.anime.data.models.AnimeDto

@Composable
internal fun HomeScreenHeroItem(
    heroAnime: AnimeDto,
    onAnimeClick: (slug: String, episodeNumber: Int) -> Unit
) {
    // The card tap sends 0 and the play button sends 1.
    HeroBannerCard(
        anime          = heroAnime,
        onClick        = { onAnimeClick(heroAnime.slug, 0) },
        onPlayClick    = { onAnimeClick(heroAnime.slug, 1) }
    )
}
