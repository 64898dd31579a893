/*
 * Keeps the explore screen's choices in one StateFlow and reloads the anime list after every
 * change. Each setter writes the state first and then calls loadAnimes, which reads that written
 * state, so the request uses the latest filter, sort and genres. Genres are fetched once at start,
 * alongside the first list load.
 */
package uz.meduza.anime.ui.explore

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import uz.meduza.anime.data.repository.AnimeRepository

/** Holds the explore screen's filter, sort and genres; every change reloads the anime list for them. */
class ExploreViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AnimeRepository(application)
    private val _uiState = MutableStateFlow(ExploreUiState())
    val uiState: StateFlow<ExploreUiState> = _uiState.asStateFlow()
    private var loadJob: Job? = null

    init {
        viewModelScope.launch {
            repository.getGenres().onSuccess { genres -> _uiState.update { it.copy(genres = genres) } }
        }
        // This runs right away; it does not wait for the genre fetch, which runs in its own
        // coroutine.
        loadAnimes()
    }

    fun setFilter(filter: String) {
        _uiState.update { it.copy(selectedFilter = filter) }
        loadAnimes()
    }

    fun setSort(sort: String) {
        _uiState.update { it.copy(sortBy = sort) }
        loadAnimes()
    }

    fun toggleGenre(slug: String) {
        _uiState.update {
            // Toggling the same slug twice returns the set to what it was, e.g. {} to {"action"}
            // and back to {}.
            it.copy(selectedGenres = if (slug in it.selectedGenres) it.selectedGenres - slug else it.selectedGenres + slug)
        }
        loadAnimes()
    }

    fun clearGenres() {
        _uiState.update { it.copy(selectedGenres = emptySet()) }
        loadAnimes()
    }

    // A newer choice cancels the load still running, so an older answer never replaces a newer one.
    private fun loadAnimes() {
        loadJob?.cancel()
        // updateAndGet returns the state it just wrote, so the request below reads exactly the
        // filter, sort and genres stored by the setter that called this.
        val state = _uiState.updateAndGet { it.copy(isLoading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            repository.getAnimeList(state.selectedFilter, state.selectedGenres, state.sortBy)
                .onSuccess { list -> _uiState.update { it.copy(isLoading = false, animes = list) } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, errorMessage = e.message) } }
        }
    }
}
