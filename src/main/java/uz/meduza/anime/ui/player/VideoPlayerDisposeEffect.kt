/*
 * Undoes the player screen's setup when its effect is disposed. It restores orientation and the
 * system bars, saves playback progress and releases the player.
 */
package uz.meduza.anime.ui.player

import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerDisposeEffect(private val activity: android.app.Activity?, private val window:
    android.view.Window?, private val viewModel: PlayerViewModel, private val exoPlayer: ExoPlayer, private val
    episodeId: String, private val view: View) : DisposableEffectResult {
  override fun dispose() {
    if (activity != null) activity.setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    if (window != null) {
      // Gives insets back to the window, shows the system bars again and drops keep-screen-on; all
      // of this is skipped when window is null.
      androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, true)
      val insetsController = androidx.core.view.WindowInsetsControllerCompat(window, view)
      insetsController.show(androidx.core.view.WindowInsetsCompat.Type.systemBars())
      window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    viewModel.stopProgressTracking()
    // Progress is saved in whole seconds; failures while reading the player are ignored
    try {
      val position = (exoPlayer.currentPosition / 1000).toInt()
      // An unknown, negative duration is clamped to 0 and then fails the check below. For example,
      // a position of 90500 ms and a duration of 1440000 ms save 90 and 1440.
      val duration = (exoPlayer.duration.coerceAtLeast(0) / 1000).toInt()
      if (position > 0 && duration > 0) {
        viewModel.saveCurrentProgress(episodeId, position, duration)
      }
    } catch (_: Exception) {
    }
    // Release comes last, after the position and duration have been read.
    exoPlayer.release()
  }
}
