/*
 * Draws the lazy-list header above the comments. When episode detail is loaded, it shows a season
 * and episode line, the episode title and a divider. It then always shows a comments label with
 * the current comment count.
 */
package uz.meduza.anime.ui.player

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.CommentsHeaderItem(uiState: androidx.compose.runtime.State<PlayerUiState>) {
    val detail = readUiState(uiState).episodeDetail
    if (detail != null) {
      // A missing season falls back to the fixed first-season label, so the line still renders;
      // for example, episode 3 with no season gives "Fasl 1 • 3-qism".
      val seasonTitle = detail.season?.title ?: "Fasl 1"
      androidx.compose.material3.Text(
          text = "$seasonTitle • ${detail.episodeNumber}-qism",
          color = uz.meduza.anime.core.ui.theme.PrimaryCyan,
          fontSize = 12.sp,
          fontWeight = FontWeight.Bold
      )
      androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(4.dp))
      androidx.compose.material3.Text(
          text = detail.title,
          color = uz.meduza.anime.core.ui.theme.TextWhite,
          fontSize = 16.sp,
          fontWeight = FontWeight.Bold
      )
      androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(12.dp))
      androidx.compose.material3.HorizontalDivider(color = uz.meduza.anime.core.ui.theme.DividerDark)
      androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(12.dp))
    }
    // The state is read again here, so the count is the size of the comments list even when detail
    // is null and the block above is skipped.
    androidx.compose.material3.Text(
        text = "IZOHLAR (${readUiState(uiState).comments.size})",
        color = uz.meduza.anime.core.ui.theme.TextMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
    androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(10.dp))
}
