/*
 * Effect body that passes the activity, window, view model, player, episode id and view to
 * playerScreenDisposableEffect, together with the effect scope, and returns its disposal result.
 */
package uz.meduza.anime.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class VideoPlayerSetupEffect(private val activity: android.app.Activity?, private val window:
    android.view.Window?, private val model: uz.meduza.anime.ui.player.PlayerViewModel, private val
    player: androidx.media3.exoplayer.ExoPlayer, private val episodeId: String, private val view: android.view.View) :
    Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
    return playerScreenDisposableEffect(activity, window, model, player, episodeId, view, scope)
  }
}
