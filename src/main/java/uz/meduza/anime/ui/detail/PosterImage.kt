/*
 * Shows the anime's poster in a column slot using Coil's AsyncImage, which loads posterUrl
 * asynchronously. The title is used as the image's content description.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import kotlin.Unit
import uz.meduza.anime.data.models.AnimeDto

internal class PosterImage(
    private val anime: AnimeDto
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(receiver: ColumnScope) {
        AsyncImage(
            anime.posterUrl,
            anime.title,
            Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}
