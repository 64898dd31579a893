/*
 * Click handler bound to one slug and season. Invoking it asks the view model to select that
 * season's number.
 */
package uz.meduza.anime.ui.detail

import uz.meduza.anime.data.models.SeasonDto

internal class SelectSeasonClick(
    private val viewModel: AnimeDetailViewModel,
    private val slug: String,
    private val season: SeasonDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectSeason(slug, season.seasonNumber)
    }
}
