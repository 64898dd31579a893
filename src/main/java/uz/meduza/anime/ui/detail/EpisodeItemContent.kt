/*
 * Draws one episode row of a lazy list: invoke takes an item index, looks up that episode and
 * renders it as a compact card whose click reports the episode together with the stored slug.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.meduza.anime.core.ui.components.EpisodeItemCard
import uz.meduza.anime.core.ui.components.EpisodeStyle

// Episode items
internal class EpisodeItemContent(
    private val items: List<uz.meduza.anime.data.models.EpisodeDto>,
    private val anime: uz.meduza.anime.data.models.AnimeDto,
    private val onEpisodeClick: (uz.meduza.anime.data.models.EpisodeDto, String) -> Unit,
    private val slug: String
) {
    @Composable operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie in 0 until items.size, or this lookup throws IndexOutOfBoundsException.
        val episode = items[index]
        // A missing episode thumbnail falls back to the anime poster; the click lambda is
        // remembered per callback, episode and slug, so recompositions reuse it.
        EpisodeItemCard(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            episodeNumber = episode.episodeNumber,
            title = episode.title,
            duration = episode.duration,
            thumbnailUrl = episode.thumbnailUrl ?: anime.posterUrl,
            isPremium = episode.isPremium,
            style = EpisodeStyle.COMPACT,
            onClick = remember(onEpisodeClick, episode, slug) {
                { onEpisodeClick(episode, slug) }
            }
        )
    }
}
