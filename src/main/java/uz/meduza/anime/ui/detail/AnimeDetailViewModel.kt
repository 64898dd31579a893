package uz.meduza.anime.ui.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.data.local.LocalStore
import uz.meduza.anime.data.local.entities.toEntity
import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.data.models.EpisodeDto
import uz.meduza.anime.data.repository.AnimeRepository

data class AnimeDetailUiState(
    val isLoading: Boolean = false,
    val anime: AnimeDto? = null,
    val errorMessage: String? = null,
    /** The episodes of [selectedSeason] (a season number). */
    val episodes: List<EpisodeDto> = emptyList(),
    val selectedSeason: Int = 1,
    /** In the user's favourites (the local store's copy of them). */
    val isBookmarked: Boolean = false,
    val userRating: Int? = null,
    val completedEpisodeIds: Set<String> = emptySet(),
    val isSyncing: Boolean = false,
)

class AnimeDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AnimeRepository(application)
    private val api = ApiClient.getService(application)
    private val store = LocalStore.getInstance(application)
    private val slug = MutableStateFlow("")

    private val _uiState = MutableStateFlow(AnimeDetailUiState())
    val uiState: StateFlow<AnimeDetailUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            combine(slug, store.bookmarks()) { s, list -> list.any { it.anime.slug == s } }
                .collect { saved -> _uiState.update { it.copy(isBookmarked = saved) } }
        }
    }

    fun loadAnimeDetail(slug: String) {
        this.slug.value = slug
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            repository.getAnimeDetail(slug)
                .onSuccess { anime ->
                    // The user's part, before the anime shows: a later answer would undo what the user did on
                    // the screen meanwhile. Without a session the backend refuses it and it stays empty.
                    runCatching {
                        val rating = api.getMyRating(slug).body()?.data
                        val completed = api.getWatchHistory().body()?.data.orEmpty()
                            .filter { it.episode.anime.slug == slug && it.progressPercent >= 100 }
                            .map { it.episode.id }.toSet()
                        _uiState.update { it.copy(userRating = rating, completedEpisodeIds = completed) }
                    }
                    showAnime(anime)
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: "Yuklab bo'lmadi") }
                }
        }
    }

    // The season chosen before stays chosen when the anime has it.
    private fun showAnime(anime: AnimeDto) = _uiState.update {
        val season = anime.seasons.find { s -> s.seasonNumber == it.selectedSeason } ?: anime.seasons.firstOrNull()
        it.copy(
            isLoading = false, isSyncing = false, anime = anime,
            selectedSeason = season?.seasonNumber ?: it.selectedSeason, episodes = season?.episodes.orEmpty(),
        )
    }

    /** The episodes come with the anime; [slug] names the anime shown. */
    fun selectSeason(slug: String, seasonNumber: Int) {
        val season = _uiState.value.anime?.seasons?.find { it.seasonNumber == seasonNumber } ?: return
        _uiState.update { it.copy(selectedSeason = seasonNumber, episodes = season.episodes) }
    }

    /** Saves or unsaves the anime at the backend; the stored favourites follow, and the bookmark with them. */
    fun toggleFavorite() {
        val anime = _uiState.value.anime ?: return
        val add = !_uiState.value.isBookmarked
        viewModelScope.launch {
            runCatching {
                if (add) {
                    api.addFavorite(anime.slug).body()?.takeIf { it.success }?.data
                        ?.let { withContext(Dispatchers.IO) { store.saveBookmark(it.toEntity()) } }
                } else if (api.removeFavorite(anime.slug).body()?.success == true) {
                    withContext(Dispatchers.IO) { store.deleteBookmark(anime.slug) }
                }
            }
        }
    }

    /** Sends the user's [score] (1..10); the anime's rating and count come back recomputed. */
    fun rateAnime(slug: String, score: Int) {
        viewModelScope.launch {
            val rated = runCatching { api.rateAnime(slug, mapOf("score" to score)).body()?.takeIf { it.success }?.data }
                .getOrNull() ?: return@launch
            _uiState.update {
                it.copy(userRating = score, anime = it.anime?.copy(rating = rated.rating, ratingCount = rated.ratingCount))
            }
        }
    }

    fun toggleEpisodeCompleted(episodeId: String) {
        viewModelScope.launch {
            val done = runCatching { api.toggleEpisodeCompleted(episodeId).body()?.takeIf { it.success }?.data }
                .getOrNull() ?: return@launch
            _uiState.update {
                it.copy(completedEpisodeIds = if (done) it.completedEpisodeIds + episodeId else it.completedEpisodeIds - episodeId)
            }
        }
    }

    /** Asks the backend to fill the anime's episodes from its video source (Kodik). */
    fun syncEpisodesWithKodik() {
        val slug = slug.value
        _uiState.update { it.copy(isSyncing = true) }
        viewModelScope.launch {
            runCatching { api.syncEpisodes(slug).body()?.takeIf { it.success }?.data }.getOrNull()
                ?.let { showAnime(it) } ?: _uiState.update { it.copy(isSyncing = false) }
        }
    }
}
