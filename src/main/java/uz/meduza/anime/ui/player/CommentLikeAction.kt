/*
 * No-argument callback that asks the view model to toggle the like on one comment, by its id.
 */
package uz.meduza.anime.ui.player

internal class CommentLikeAction(private val viewModel: PlayerViewModel, private val comment:
    uz.meduza.anime.data.models.CommentDto) : Function0<Unit> {
  override fun invoke() {
    viewModel.toggleCommentLike(comment.id)
  }
}
