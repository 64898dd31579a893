/*
 * Binds one anime to a slug callback as a no-argument click handler.
 */
package uz.meduza.anime.ui.explore

import uz.meduza.anime.data.models.AnimeDto

internal class AnimeClickAction(
    private val onAnimeClick: (String) -> Unit,
    private val anime: AnimeDto
) : () -> Unit {
    override fun invoke() {
        onAnimeClick(anime.slug)
    }
}
