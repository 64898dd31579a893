/*
 * Draws the dialog's rate button: a click sends the slug and the current score to the view model's
 * rateAnime, then hides the dialog through the shared flag.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import uz.meduza.anime.R

internal class RatingButtonContent(
    private val viewModel: AnimeDetailViewModel,
    private val slug: String,
    private val selectedScore: MutableState<Int>,
    private val showRatingDialog: MutableState<Boolean>
) {
    @Composable operator fun invoke() {
        // The score is read from its MutableState at click time, so the lambda sends the latest
        // value without being recreated.
        TextButton(onClick = remember(viewModel, slug) {
            {
                viewModel.rateAnime(slug, selectedScore.value)
                showRatingDialog.value = false
            }
        }) {
            Text(stringResource(R.string.rate))
        }
    }
}
