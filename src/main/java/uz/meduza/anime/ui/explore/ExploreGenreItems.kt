/*
 * Draws one rounded chip per genre of the list, each inside key on its slug, so each chip keeps
 * its remembered click handler with its own genre when the list changes. Whether a chip looks
 * selected is read from the state's selected genre slugs on every recomposition, and a tap goes to
 * the handler that ToggleGenreAction builds.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.OnPrimary
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.data.models.GenreDto

/** The genre sheet's chips, one per genre of [list]: highlighted while selected, a tap toggles it. */
@Composable
fun ExploreGenreItems(list: List<GenreDto>, viewModel: ExploreViewModel, uiState: State<ExploreUiState>) {
    list.forEach { g ->
        key(g.slug) {
            // Matching is by slug, so a genre counts as selected only if its slug is in the set,
            // whatever its name.
            val selected = g.slug in uiState.value.selectedGenres
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (selected) PrimaryCyan else CardDark)
                    .clickable(onClick = remember(viewModel, g) { ToggleGenreAction(viewModel, g) })
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                // The text color follows the same flag as the background: OnPrimary on PrimaryCyan
                // when selected, TextGray on CardDark when not.
                Text(
                    text = g.name,
                    color = if (selected) OnPrimary else TextGray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
