/*
 * Compose row for one episode: a 112 by 64dp thumbnail with an optional PREMIUM tag, then the
 * episode number, title and length in whole minutes. The whole row is one click target.
 */
package uz.meduza.anime.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.PremiumGold
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.core.ui.theme.TextWhite

/** How an episode card is laid out; lists use the compact one-line form. */
enum class EpisodeStyle { COMPACT }

/** One episode in a list: thumbnail, "N-qism", title and length ([duration] in seconds). */
@Composable
fun EpisodeItemCard(
    modifier: Modifier = Modifier,
    episodeNumber: Int,
    title: String,
    duration: Int?,
    thumbnailUrl: String?,
    isPremium: Boolean,
    style: EpisodeStyle,
    onClick: () -> Unit
) {
    // clip comes before background and clickable, so both the fill and the ripple stay inside the
    // rounded corners; the final padding insets the content while the tap area keeps the padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(CardDark)
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // clip rounds the thumbnail and the top-left corner of the PREMIUM tag.
        Box(modifier = Modifier.size(112.dp, 64.dp).clip(RoundedCornerShape(8.dp))) {
            AsyncImage(thumbnailUrl, title, Modifier.size(112.dp, 64.dp), contentScale = ContentScale.Crop)
            if (isPremium) {
                Text(
                    "PREMIUM",
                    modifier = Modifier.align(Alignment.TopStart).background(PremiumGold).padding(horizontal = 4.dp),
                    color = Color.Black, fontSize = 9.sp, fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text whatever width is left after the thumbnail and spacer, which
        // is what lets the title ellipsis take effect.
        Column(modifier = Modifier.weight(1f)) {
            // E.g. 3 shows "3-qism".
            Text("$episodeNumber-qism", color = TextWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(title, color = TextGray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Integer division drops leftover seconds: 1439 shows "23 daq" and anything under 60
            // shows "0 daq"; a null duration shows no line.
            duration?.let { Text("${it / 60} daq", color = TextGray, fontSize = 11.sp) }
        }
    }
}
