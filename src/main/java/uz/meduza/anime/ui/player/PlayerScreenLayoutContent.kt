/*
 * Packs every argument of playerScreenLayout into an object of type (Composer, Int) -> Unit.
 * PlayerScreen builds a fresh instance on each composition, casts it to a composable lambda and
 * calls it. The values are fixed at construction, so each new frame's state needs a new instance.
 */
package uz.meduza.anime.ui.player

import androidx.compose.runtime.Composer

/**
 * Callback that runs playerScreenLayout again with the same captured arguments and change masks,
 * using the composer it is given.
 */
class PlayerScreenLayoutContent(private val modifier: androidx.compose.ui.Modifier, private val
    showControls: Boolean, private val isFullscreen: Boolean, private val isPlaying: Boolean, private val episodeId:
    String, private val player: androidx.media3.exoplayer.ExoPlayer, private val isBuffering: Boolean, private val
    isLoading: Boolean, private val isLiked: Boolean, private val isFavorite: Boolean, private val isMuted: Boolean,
    private val positionMs: Long, private val durationMs: Long, private val bufferedMs: Long, private val speed: Float,
    private val isRefreshing: Boolean, private val title: String?, private val subtitle: String?, private val hasError:
    Boolean, private val isEmpty: Boolean, private val onBack: () -> Unit, private val onPlayPause: () -> Unit, private
    val onSeekBack: () -> Unit, private val onSeekForward: () -> Unit, private val onNext: () -> Unit, private val
    onPrevious: () -> Unit, private val onSettings: () -> Unit, private val onFullscreen: () -> Unit, private val
    onSeekTo: (Long) -> Unit, private val onRetry: () -> Unit, private val onLike: () -> Unit, private val onShare:
    () -> Unit, private val onDownload: () -> Unit, private val onComments: () -> Unit, private val onEpisodeSelected:
    () -> Unit, private val changed: Int, private val changed1: Int, private val changed2: Int, private val
    changed3: Int) : Function2<Composer, Int, Unit> {
  /**
   * The composer and force flag come from the runtime at call time and go last, after the captured
   * values and the four change masks.
   */
  override fun invoke(composer: Composer, force: Int) {
    // Every argument is positional and many share the type () -> Unit, so reordering
    // playerScreenLayout's parameters would still compile but swap handlers.
    playerScreenLayout(modifier, showControls, isFullscreen, isPlaying, episodeId, player, isBuffering, isLoading,
        isLiked, isFavorite, isMuted, positionMs, durationMs, bufferedMs, speed, isRefreshing, title, subtitle,
        hasError, isEmpty, onBack, onPlayPause, onSeekBack, onSeekForward, onNext, onPrevious, onSettings, onFullscreen,
        onSeekTo, onRetry, onLike, onShare, onDownload, onComments, onEpisodeSelected, changed, changed1, changed2,
        changed3, composer, force)
  }
}
