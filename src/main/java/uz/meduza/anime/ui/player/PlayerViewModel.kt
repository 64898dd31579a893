/*
 * Holds one episode's screen state as a single PlayerUiState in a StateFlow that PlayerScreen
 * collects. loadEpisode fills it from the backend and the local watch history. toggleCommentLike
 * swaps in the backend's version of one comment. Once started, a tracking loop calls
 * saveCurrentProgress every ten seconds, which writes to the local store and then the backend.
 */
package uz.meduza.anime.ui.player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.data.local.LocalStore
import uz.meduza.anime.data.local.entities.toEntity
import uz.meduza.anime.data.models.CommentDto
import uz.meduza.anime.data.models.EpisodeDto
import uz.meduza.anime.data.models.WatchHistoryItemDto

/**
 * Replaced whole through copy inside update, never mutated. A non-null errorMessage is what makes
 * PlayerScreen show the retry state.
 */
data class PlayerUiState(
    val isLoading: Boolean = false,
    val episodeDetail: EpisodeDto? = null,
    val comments: List<CommentDto> = emptyList(),
    val errorMessage: String? = null,
    /** Where the episode was left (seconds, from the stored watch history); playback starts there. */
    val resumeAtSeconds: Int = 0,
)

/** One episode in the player: its details and comments from the backend, and the progress saved while it plays. */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {
    private val api = ApiClient.getService(application)
    private val store = LocalStore.getInstance(application)
    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()
    /**
     * At most one tracking loop is kept. It is cancelled when replaced, when stopProgressTracking
     * runs, or with viewModelScope.
     */
    private var trackingJob: Job? = null

    fun loadEpisode(episodeId: String) {
        viewModelScope.launch {
            // Clears any earlier error so a retry shows the spinner instead of the old failure.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                // A missing body, a false success flag or null data all leave the episode null,
                // and the not-found error is set below.
                val episode = api.getEpisode(episodeId).body()?.takeIf { it.success }?.data
                val comments = api.getEpisodeComments(episodeId).body()?.takeIf { it.success }?.data.orEmpty()
                // Reads only the first emission of the history flow; with no entry for this
                // episode, playback starts at 0.
                val saved = store.watchHistory().first().find { it.episode.id == episodeId }?.stoppedAt ?: 0
                _uiState.update {
                    it.copy(isLoading = false, episodeDetail = episode, comments = comments, resumeAtSeconds = saved,
                        errorMessage = if (episode == null) "Qism topilmadi" else null)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a cleared view model stops here instead of showing a
                // network error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message ?: "Tarmoq xatosi") }
            }
        }
    }

    /** Likes or un-likes the comment at the backend, then shows the comment as the backend answers it. */
    fun toggleCommentLike(id: String) {
        viewModelScope.launch {
            try {
                // On a missing or failed answer the coroutine returns and the list stays as it
                // was.
                val updated = api.toggleCommentLike(id).body()?.takeIf { it.success }?.data ?: return@launch
                // Only the comment with a matching id is replaced; every other entry and its order
                // are kept.
                _uiState.update { s -> s.copy(comments = s.comments.map { if (it.id == id) updated else it }) }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.w(e, "Like failed")
            }
        }
    }

    /** While [player] plays, saves where it is every [TRACKING_INTERVAL_MS]. */
    fun startProgressTracking(episodeId: String, player: ExoPlayer) {
        trackingJob?.cancel()
        trackingJob = viewModelScope.launch {
            while (true) {
                // The wait comes before the first check, so nothing is saved until ten seconds
                // after tracking starts.
                delay(TRACKING_INTERVAL_MS)
                // A duration that is not positive (still unknown) skips saving. Milliseconds are
                // floored: 125_400 of 1_440_000 ms is saved as 125 of 1440 seconds.
                if (player.isPlaying && player.duration > 0) saveCurrentProgress(episodeId, (player.currentPosition / 1000).toInt(), (player.duration / 1000).toInt())
            }
        }
    }

    fun stopProgressTracking() {
        trackingJob?.cancel()
        trackingJob = null
    }

    /** Saves [position] of [duration] (seconds) in the store's history and at the backend. */
    fun saveCurrentProgress(episodeId: String, position: Int, duration: Int) {
        // Saves nothing unless the loaded detail belongs to this episode.
        val episode = _uiState.value.episodeDetail?.takeIf { it.id == episodeId } ?: return
        // The percentage uses integer division: 600 of 1440 seconds gives 60000 / 1440 = 41.
        val item = WatchHistoryItemDto(episode, position, duration, position * 100 / duration, System.currentTimeMillis())
        viewModelScope.launch(Dispatchers.IO) {
            // The local save runs first, so a failed network call below still leaves the history
            // updated on the device.
            store.saveHistory(item.toEntity())
            try {
                // The backend receives an EpisodeDto built from the id alone, not the full loaded
                // detail.
                api.saveWatchProgress(item.copy(episode = EpisodeDto(id = episodeId)))
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.w(e, "Saving progress failed")
            }
        }
    }

    private companion object {
        const val TRACKING_INTERVAL_MS = 10_000L
    }
}
