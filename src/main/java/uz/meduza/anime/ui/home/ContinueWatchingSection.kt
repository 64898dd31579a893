/*
 * Renders a home-screen section with a header and a horizontally scrolling row of cards, one per
 * entry of the state's continue-watching list. Each card shows the time left and the progress, and
 * a tap hands the episode id and the anime slug to the caller's callback.
 */
package uz.meduza.anime.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.meduza.anime.core.ui.components.ContinueWatchingCard

@Composable
internal fun ContinueWatchingSection(
    uiState: State<HomeUiState>,
    onEpisodeClick: (episodeId: String, slug: String) -> Unit
) {
    Column(modifier = Modifier.padding(top = 20.dp)) {
        SectionHeader(
            title = "KO'RISHDA DAVOM ETISH",
            subtitle = "Oxirgi ko'rilgan joyidan davom eting"
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            items(uiState.value.continueWatchingList) { wh ->
                val ep = wh.episode
                // Integer division truncates: a duration of 1500 and a stoppedAt of 1410 give 90 /
                // 60 = 1. A stoppedAt past the duration is clamped to 0 before dividing.
                val remainingMin = (wh.duration - wh.stoppedAt).coerceAtLeast(0) / 60
                // A missing season title falls back to "1-Fasl", and a missing thumbnail falls
                // back to the anime poster.
                ContinueWatchingCard(
                    animeTitle = ep.anime.title,
                    episodeTitle = "${ep.season?.title ?: "1-Fasl"} • ${ep.episodeNumber}-qism",
                    // Less than a full minute left still shows as one minute
                    remainingMin = if (remainingMin <= 0) 1 else remainingMin,
                    imageUrl = ep.thumbnailUrl ?: ep.anime.posterUrl,
                    progressPct = wh.progressPercent,
                    onClick = { onEpisodeClick(ep.id, ep.anime.slug) }
                )
            }
        }
    }
}
