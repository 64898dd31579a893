/*
 * Callback that reveals a spoiler by setting its hidden state to false.
 */
package uz.meduza.anime.ui.player

internal class SpoilerToggleAction(private val isSpoilerHidden: androidx.compose.runtime.MutableState<Boolean>) : Function0<Unit> {
  override fun invoke() {
    setSpoilerHidden(isSpoilerHidden, false)
  }
}
