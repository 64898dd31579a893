/*
 * Mirrors player events into Compose state (the playing flag, the buffering flag and the duration)
 * and logs playback errors.
 */
package uz.meduza.anime.ui.player

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import timber.log.Timber

class VideoPlayerListener internal constructor(private val isPlaying: androidx.compose.runtime.MutableState<Boolean>,
    private val exoPlayer: ExoPlayer, private val isBuffering: androidx.compose.runtime.MutableState<Boolean>, private
    val durationMs: androidx.compose.runtime.MutableLongState) : Player.Listener {
  override fun onIsPlayingChanged(playing: Boolean) {
    setIsPlaying(isPlaying, playing)
  }

  override fun onPlaybackStateChanged(state: Int) {
    // Buffering is true only in the buffering state, so the ready, idle and ended states all clear
    // it.
    setIsBuffering(isBuffering, state == Player.STATE_BUFFERING)
    val d = exoPlayer.duration
    // Non-positive durations are skipped, so the last known value is kept.
    if (d > 0L) setDurationMs(durationMs, d)
  }

  override fun onPlayerError(error: PlaybackException) {
    setIsBuffering(isBuffering, false)
    Timber.e(error, "ExoPlayer error: %s (code: %d)", error.message, error.errorCode)
  }
}
