/*
 * Draws a two-segment tab switcher as one lazy-list item. The caller owns selectedTab. Tapping a
 * segment writes its index, 0 or 1, into that state. Both segments read the same state while
 * drawing, so Compose recomposes them: the selected segment gets PrimaryCyan with black text, and
 * the other keeps CardDark with gray text. Only 0 and 1 are written here, and any other value
 * leaves both segments unhighlighted.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray

/**
 * The outer padding sits outside the rounded CardDark background as a margin. The 4dp padding
 * after it insets the segments inside the card.
 */
@Composable
internal fun LazyItemScope.AnimeDetailTabsItem(
    selectedTab: MutableIntState,
    uiState: State<AnimeDetailUiState>,
) {
    // Tabs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CardDark)
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Both segments use weight(1f), so they split the row width evenly. Clipping comes before
        // background and clickable, so both the fill and the touch ripple follow the 10dp corners.
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(10.dp))
                .background(if (selectedTab.intValue == 0) PrimaryCyan else CardDark)
                .clickable { selectedTab.intValue = 0 }
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The count is read from uiState on each recomposition. For example, 12 episodes shows
            // (12), and an empty list shows (0).
            Text("Qismlar (${uiState.value.episodes.size})", color = if (selectedTab.intValue == 0) Color.Black else TextGray, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        // This segment mirrors the first one, using index 1 for its highlight test and its click.
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(10.dp))
                .background(if (selectedTab.intValue == 1) PrimaryCyan else CardDark)
                .clickable { selectedTab.intValue = 1 }
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("Tafsilotlar", color = if (selectedTab.intValue == 1) Color.Black else TextGray, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
