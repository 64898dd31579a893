/*
 * Draws a bookmark icon as a reusable composable-lambda object. Both the glyph and the tint switch
 * on isBookmarked in the shared detail UI state.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BookmarkAdd
import androidx.compose.material.icons.outlined.BookmarkRemove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kotlin.Unit
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextWhite

/**
 * The class holds the State itself rather than its value, so a single instance keeps following
 * bookmark changes.
 */
internal class BookmarkIcon(
    private val uiState: State<AnimeDetailUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading uiState.value inside invoke lets Compose track the read, so the icon recomposes
        // whenever the flag flips.
        Icon(
            if (uiState.value.isBookmarked) Icons.Outlined.BookmarkRemove else Icons.Outlined.BookmarkAdd,
            "Saqlash",
            tint = if (uiState.value.isBookmarked) PrimaryCyan else TextWhite
        )
    }
}
