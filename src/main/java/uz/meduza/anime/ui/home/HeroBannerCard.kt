/*
 * Draws the home hero: a 380 dp tall card with the anime's banner cropped to fill it and a
 * gradient that fades from transparent to the background color toward the bottom. Over the
 * bottom-left corner sit the title, a line with the year and genres, and a play button. The card
 * and the button each have their own click callback.
 */
package uz.meduza.anime.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import uz.meduza.anime.core.ui.theme.BackgroundDark
import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.OnPrimary
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextLight

/** The banner at the top of home: the card opens the anime, the button plays it. */
@Composable
internal fun HeroBannerCard(anime: AnimeDto, onClick: () -> Unit, onPlayClick: () -> Unit) {
    Box(Modifier.fillMaxWidth().height(380.dp).background(CardDark).clickable(onClick = onClick)) {
        // This falls back to the poster when there is no banner; the title doubles as the image's
        // content description.
        AsyncImage(anime.bannerUrl ?: anime.posterUrl, anime.title, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        // Drawn after the image, so it lies on top and darkens the lower part under the text.
        Box(Modifier.matchParentSize().background(Brush.verticalGradient(listOf(Color.Transparent, BackgroundDark))))
        Column(Modifier.align(Alignment.BottomStart).padding(20.dp)) {
            Text(anime.title, style = MaterialTheme.typography.headlineLarge)
            // A missing year is simply dropped: year 2023 with genres Action and Drama gives "2023
            // • Action • Drama", and no year and no genres gives an empty line.
            Text(
                (listOfNotNull(anime.year?.toString()) + anime.genres.map { it.name }).joinToString(" \u2022 "),
                color = TextLight, fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp),
            )
            // The button's own click handling takes the tap, so pressing it calls onPlayClick and
            // not the card's onClick.
            Button(
                onClick = onPlayClick,
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryCyan, contentColor = OnPrimary),
            ) {
                // The content description is null because the text beside the icon names the
                // action.
                Icon(Icons.Filled.PlayArrow, null)
                Text("Ko'rish", fontWeight = FontWeight.Bold)
            }
        }
    }
}
