/*
 * Holds the explore screen's state: loading flag, filter, sort order, genres, selected genre set,
 * loaded animes and an optional error; the defaults start loading with nothing loaded.
 */
package uz.meduza.anime.ui.explore

import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.data.models.GenreDto

data class ExploreUiState(
    val isLoading: Boolean = true,
    val selectedFilter: String = "ALL",
    val sortBy: String = "latest",
    val genres: List<GenreDto> = emptyList(),
    val selectedGenres: Set<String> = emptySet(),
    val animes: List<AnimeDto> = emptyList(),
    val errorMessage: String? = null,
)
