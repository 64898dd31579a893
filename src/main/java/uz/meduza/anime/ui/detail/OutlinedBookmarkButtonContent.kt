/*
 * Supplies the row content for an outlined bookmark button: an 18 dp icon, a 6 dp gap, then a
 * semibold 13 sp label. The icon and the label are both chosen from isBookmarked in the shared
 * detail state, which is read at each composition.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.BookmarkAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Unit

internal class OutlinedBookmarkButtonContent(
    private val uiState: State<AnimeDetailUiState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(receiver: RowScope) {
        // When bookmarked, this shows a check mark; otherwise it shows the add-bookmark glyph. The
        // content description stays the same fixed string in both cases.
        Icon(
            if (uiState.value.isBookmarked) Icons.Default.Check else Icons.Outlined.BookmarkAdd,
            "Saqlash",
            Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            if (uiState.value.isBookmarked) "Saqlangan" else "Saqlash",
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
