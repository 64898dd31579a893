/*
 * Builds the upcoming-premieres section of the home list: a header above a horizontal row of 290
 * dp countdown cards, one for each entry in upcomingPremieres. Each card's countdown is the
 * entry's secondsRemaining minus the whole seconds elapsed since scheduleLoadedAt on the monotonic
 * SystemClock.elapsedRealtime clock, so changing the wall clock does not shift it.
 */
package uz.meduza.anime.ui.home

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.meduza.anime.core.ui.components.PremiereCountdownCard

class UpcomingPremieresItem(
    private val uiState: State<HomeUiState>,
    private val onAnimeClick: (String, Int) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier.padding(top = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SectionHeader(
                title = "KUTILAYOTGAN PREMYERALAR",
                subtitle = "Tez kunda Lumora dublyajida chiqadi",
            )
            // The contentPadding of 20 dp insets the first and last cards, and spacedBy puts 14 dp
            // between neighbours.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The remaining time is only recomputed when this block recomposes. With 3600
                // seconds left at load and 90,000 ms elapsed, a card gets 3510. Nothing here
                // clamps the value, so a premiere whose time has passed gets a negative number.
                // The "TV" check ignores case, so "tv" also gets "Yangi fasl", and any other type
                // without a badge gets "Tez kunda".
                items(uiState.value.upcomingPremieres) { premiere ->
                    PremiereCountdownCard(
                        title = premiere.title,
                        posterUrl = premiere.posterUrl,
                        // Less the time since the schedule was loaded: the count keeps to the same moment.
                        secondsRemaining = premiere.secondsRemaining -
                            (SystemClock.elapsedRealtime() - uiState.value.scheduleLoadedAt) / 1000,
                        scheduledReleaseDate = premiere.scheduledReleaseDate,
                        // Without a badge, TV titles are shown as a new season
                        badgeText = premiere.badgeText
                            ?: if (premiere.type.equals("TV", ignoreCase = true)) "Yangi fasl" else "Tez kunda",
                        onClick = { onAnimeClick(premiere.slug, 1) },
                        modifier = Modifier.width(290.dp),
                    )
                }
            }
        }
    }
}
