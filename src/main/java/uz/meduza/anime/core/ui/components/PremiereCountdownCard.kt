/*
 * Compose card for an upcoming premiere: poster on the left, then a badge, the title, the first
 * ten characters of the release date and a live countdown. The countdown is local state seeded
 * from secondsRemaining and lowered once a second by a coroutine, and a new secondsRemaining
 * resets both the state and the coroutine.
 */
package uz.meduza.anime.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import uz.meduza.anime.core.ui.theme.BadgeSeriesRed
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.core.ui.theme.TextWhite

/** A premiere to come: counts down each second from [secondsRemaining] (days, then hh:mm:ss). */
@Composable
fun PremiereCountdownCard(
    title: String,
    posterUrl: String?,
    secondsRemaining: Long,
    scheduledReleaseDate: String?,
    badgeText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keyed on secondsRemaining restarts the count from the new value whenever the caller
    // passes one, e.g. after a refresh.
    var left by remember(secondsRemaining) { mutableLongStateOf(secondsRemaining) }
    // Keyed the same way, so a changed value cancels the old loop and starts another; the loop
    // also ends when the card leaves composition.
    LaunchedEffect(secondsRemaining) {
        // The loop stops at zero, and a start of zero or below never enters it.
        while (left > 0) {
            // The count advances by ticks rather than reading the clock, so it can fall slightly
            // behind real time.
            delay(1000)
            left--
        }
    }
    Row(modifier = modifier.clip(RoundedCornerShape(14.dp)).background(CardDark).clickable(onClick = onClick)) {
        AsyncImage(posterUrl, title, Modifier.width(90.dp).height(135.dp), contentScale = ContentScale.Crop)
        Column(Modifier.padding(12.dp)) {
            Text(
                badgeText, color = TextWhite, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.background(BadgeSeriesRed, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
            )
            Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 6.dp))
            // Keeps the first ten characters, the date part of an ISO-8601 timestamp shaped
            // YYYY-MM-DDThh:mm:ss.
            scheduledReleaseDate?.let { Text(it.take(10), color = TextGray, fontSize = 12.sp) }
            // A negative starting value shows as all zeros.
            val s = left.coerceAtLeast(0)
            // E.g. 93784 s: 93784 / 86400 = 1 day, 93784 / 3600 = 26, mod 24 = 2 hours, 93784 / 60
            // = 1563, mod 60 = 3 minutes, 4 seconds, giving "1 kun 02:03:04".
            Text(
                "${s / 86400} kun %02d:%02d:%02d".format(s / 3600 % 24, s / 60 % 60, s % 60),
                color = PrimaryCyan, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}
