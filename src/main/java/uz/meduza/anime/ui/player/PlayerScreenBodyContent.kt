/*
 * Holds every argument of one playerScreenBody call and replays that call when invoked with a
 * composer. The stored arguments are playback values, the title and subtitle, the callbacks and
 * the two changed ints. Invoking it passes them unchanged, together with the composer and the
 * force argument, so the body is drawn again from the same inputs it first received.
 */
package uz.meduza.anime.ui.player

import androidx.compose.runtime.Composer

class PlayerScreenBodyContent(private val showControls: Boolean, private val isPlaying:
    Boolean, private val positionMs: Long, private val durationMs: Long, private val isBuffering: Boolean, private val
    bufferedMs: Long, private val speed: Float, private val isMuted: Boolean, private val title: String?, private val
    subtitle: String?, private val onBack: () -> Unit, private val onPlayPause: () -> Unit, private val onSeekBack: ()
    -> Unit, private val onSeekForward: () -> Unit, private val onSeekTo: (Long) -> Unit, private val onNext: () -> Unit,
    private val onPrevious: () -> Unit, private val onSettings: () -> Unit, private val onFullscreen: () -> Unit,
    private val onRetry: () -> Unit, private val changed: Int, private val changed1: Int) : Function2<Composer, Int,
    Unit> {
  override fun invoke(composer: Composer, force: Int) {
    playerScreenBody(showControls, isPlaying, positionMs, durationMs, isBuffering, bufferedMs, speed, isMuted, title,
        subtitle, onBack, onPlayPause, onSeekBack, onSeekForward, onSeekTo, onNext, onPrevious, onSettings, onFullscreen,
        onRetry, changed, changed1, composer, force)
  }
}
