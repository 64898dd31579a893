/*
 * Binds one genre to toggleGenre as a no-argument handler, passing the genre's slug.
 */
package uz.meduza.anime.ui.explore

import uz.meduza.anime.data.models.GenreDto

internal class ToggleGenreAction(
    private val viewModel: ExploreViewModel,
    private val genre: GenreDto
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleGenre(genre.slug)
    }
}
