/*
 * Compose card for resuming an episode: a 16:9 image with a centred play icon and a progress bar
 * along its bottom edge, then the anime title, the episode title and the minutes left. The whole
 * card is one click target. The play icon has no content description, so only the image's
 * animeTitle describes it.
 */
package uz.meduza.anime.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.DividerDark
import uz.meduza.anime.core.ui.theme.OnPrimary
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray

/** An episode left unfinished: its picture with the watched part ([progressPct] of 100) and the minutes left. */
@Composable
fun ContinueWatchingCard(
    animeTitle: String,
    episodeTitle: String,
    remainingMin: Int,
    imageUrl: String?,
    progressPct: Int,
    onClick: () -> Unit,
) {
    // Fixed at 260dp wide; unlike AnimeCard it takes no modifier from the caller.
    Column(modifier = Modifier.width(260.dp).clickable(onClick = onClick)) {
        // 16:9 at 260dp gives a height of about 146dp; clip also rounds the progress bar's ends at
        // the bottom corners.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp)).background(CardDark)) {
            AsyncImage(imageUrl, animeTitle, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
            // Padding after the background insets the arrow inside the 40dp cyan circle.
            Icon(
                Icons.Filled.PlayArrow, null, tint = OnPrimary,
                modifier = Modifier.align(Alignment.Center).size(40.dp).background(PrimaryCyan, CircleShape).padding(6.dp),
            )
            // progressPct is turned into the 0..1 fraction the indicator takes, e.g. 35 gives
            // 0.35; the lambda form reads it when drawing.
            LinearProgressIndicator(
                progress = { progressPct / 100f },
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
                color = PrimaryCyan,
                trackColor = DividerDark,
            )
        }
        // The anime title is cut to one line with an ellipsis.
        Text(animeTitle, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp))
        // The episode title has no line limit, so it can wrap.
        Text(episodeTitle, color = TextGray, fontSize = 12.sp)
        // remainingMin is shown as given, e.g. 12 gives "12 daqiqa qoldi".
        Text("$remainingMin daqiqa qoldi", color = PrimaryCyan, fontSize = 12.sp)
    }
}
