/*
 * Shows a clear icon button only while the shared query text is non-empty. Tapping it empties the
 * text.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ClearQueryButton(
    private val genreFilterQuery: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading value here subscribes this composable to the state, so clearing it recomposes
        // and removes the button.
        if (genreFilterQuery.value.isNotEmpty()) {
            IconButton(
                onClick = { genreFilterQuery.value = "" },
                content = { Icon(Icons.Default.Close, contentDescription = null) }
            )
        }
    }
}
