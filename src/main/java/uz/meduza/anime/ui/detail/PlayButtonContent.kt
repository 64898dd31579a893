/*
 * Fills a play button's row with a 20 dp play icon, a 6 dp gap and a bold 14 sp label. The label's
 * wording depends on whether the title is a movie or an episodic series.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Unit
import uz.meduza.anime.data.models.EpisodeDto

/**
 * Both values are plain constructor fields, not State, so a change to either needs a new instance.
 * firstEp must be supplied even for movies, though only the series label reads it.
 */
internal class PlayButtonContent(
    private val isMovie: Boolean,
    private val firstEp: EpisodeDto
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(receiver: RowScope) {
        Icon(Icons.Default.PlayArrow, "Play", Modifier.size(20.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            if (isMovie) "Filmni ko'rish" else "Ko'rish (${firstEp.episodeNumber}-qism)",
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
