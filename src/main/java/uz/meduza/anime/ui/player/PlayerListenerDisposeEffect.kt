/*
 * Disposal result that removes the given listener from the player, so it stops getting player
 * events once the effect leaves composition.
 */
package uz.meduza.anime.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerListenerDisposeEffect(private val exoPlayer: ExoPlayer, private val listener:
    VideoPlayerListener) : DisposableEffectResult {
  override fun dispose() {
    exoPlayer.removeListener(listener)
  }
}
