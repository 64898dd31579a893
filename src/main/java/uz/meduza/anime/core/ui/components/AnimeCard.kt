/*
 * Compose card showing a 2:3 poster with an optional type badge, then a one-line title, an
 * optional subtitle and the rating with its count. The badge colour depends only on whether type
 * equals MOVIE, ignoring case; any other type gets the series colours. The whole column, text
 * included, is one click target.
 */
package uz.meduza.anime.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import uz.meduza.anime.core.ui.theme.BadgeMovieCyan
import uz.meduza.anime.core.ui.theme.BadgeSeriesRed
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.OnPrimary
import uz.meduza.anime.core.ui.theme.StarGold
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.core.ui.theme.TextWhite

/**
 * A poster card: [badgeText] sits on the poster (red for series, cyan for films), [subtitle] under the
 * title. 140dp wide unless [modifier] sets the width.
 */
@Composable
fun AnimeCard(
    title: String,
    posterUrl: String?,
    type: String,
    rating: Double,
    ratingCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badgeText: String? = null,
    subtitle: String? = null,
) {
    // clickable comes after the width, so the tap area spans the whole card, poster and text.
    Column(modifier = modifier.width(140.dp).clickable(onClick = onClick)) {
        // At the default width, 2:3 on full width gives a 140 by 210dp poster; clip rounds the
        // image's corners too, and CardDark fills the box behind the image.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(12.dp)).background(CardDark)
        ) {
            // Crop fills the box and cuts off what overflows instead of letterboxing.
            AsyncImage(posterUrl, title, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
            if (badgeText != null) {
                // E.g. "movie" or "Movie" gets cyan with OnPrimary text; "TV" gets red with white
                // text.
                val movie = type.equals("MOVIE", ignoreCase = true)
                // Padding before the background offsets the badge 8dp from the poster's corner;
                // padding after it gives the label inner space.
                Text(
                    text = badgeText,
                    color = if (movie) OnPrimary else TextWhite,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                        .background(if (movie) BadgeMovieCyan else BadgeSeriesRed, RoundedCornerShape(6.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
        }
        // A long title is cut to one line with an ellipsis.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp),
        )
        if (subtitle != null) Text(subtitle, color = TextGray, fontSize = 12.sp, maxLines = 1)
        // rating uses Double's default text, e.g. 8.5 with 120 ratings shows "★ 8.5 (120)" and 8.0
        // shows "★ 8.0".
        Text("\u2605 $rating ($ratingCount)", color = StarGold, fontSize = 12.sp)
    }
}
