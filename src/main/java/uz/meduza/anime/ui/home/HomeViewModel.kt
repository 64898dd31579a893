/*
 * Loads the home screen's data into one StateFlow from two sources. The stored watch history is
 * collected for the view model's lifetime, so continue watching follows every change to it. The
 * four backend requests start together, and their results land in a single state update once all
 * have finished.
 */
package uz.meduza.anime.ui.home

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.meduza.anime.data.local.LocalStore
import uz.meduza.anime.data.repository.AnimeRepository
import uz.meduza.anime.data.repository.ScheduleRepository

/** Fills the home screen: catalogue and schedule from the backend, continue watching from the stored history. */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val animeRepository = AnimeRepository(application)
    private val scheduleRepository = ScheduleRepository(application)

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            LocalStore.getInstance(application).watchHistory().collect { list ->
                _uiState.update { it.copy(continueWatchingList = list) }
            }
        }
        viewModelScope.launch {
            val trending = async { animeRepository.getTrending() }
            val latest = async { animeRepository.getAnimeList(sort = "latest") }
            val popular = async { animeRepository.getAnimeList(sort = "popular") }
            // All four start before any await, so they run concurrently and the total wait is
            // about that of the slowest.
            val schedule = async { scheduleRepository.getWeeklySchedule() }
            // A part that fails stays empty; the others still show.
            val upcoming = schedule.await().getOrNull()?.upcomingPremieres?.animes.orEmpty()
            // This is read right after the schedule arrives, before the other awaits, so it lies
            // close to when its secondsRemaining were counted.
            val scheduleLoadedAt = SystemClock.elapsedRealtime()
            // One update carries all four lists, so the sections appear together rather than one
            // by one.
            _uiState.update {
                it.copy(
                    trendingAnimes = trending.await().getOrDefault(emptyList()),
                    latestAnimes = latest.await().getOrDefault(emptyList()),
                    popularAnimes = popular.await().getOrDefault(emptyList()),
                    upcomingPremieres = upcoming,
                    scheduleLoadedAt = scheduleLoadedAt,
                )
            }
        }
    }
}
