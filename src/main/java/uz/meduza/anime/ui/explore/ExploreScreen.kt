/*
 * Lays out the explore screen from top to bottom: a row of type filters, a row of sort options, a
 * genre button with the chosen genres as chips, and a two-column grid of anime or, in its place, a
 * spinner or an error text. Every control reads the one collected uiState and calls the view
 * model, whose changes come back through that state and recompose the screen. The genre sheet's
 * visibility and search text are local remembered state, passed to the sheet content so it can
 * change them.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.SurfaceDark
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.data.models.AnimeDto

// (value, label) pairs: the value goes to the backend, the label is shown.
private val typeFilters = listOf("ALL" to "Barchasi", "TV" to "Serial", "MOVIE" to "Film")
/**
 * SortItem compares each value with the state's sortBy to mark the chosen option.
 */
private val sortOptions = listOf("latest" to "Yangi", "popular" to "Mashhur", "rating" to "Reyting", "title" to "Nomi")

/** The catalogue by type, sort and genres; a card hands its anime's slug to [onAnimeClick]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExploreScreen(onAnimeClick: (String) -> Unit, viewModel: ExploreViewModel = viewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    // This uses plain remember, so an open sheet is lost on a configuration change, unlike the
    // view model's state.
    val showGenreSheet = remember { mutableStateOf(false) }
    // The search text is held here, not inside the sheet, so it outlives the sheet closing and
    // opening again.
    val genreFilterQuery = remember { mutableStateOf("") }
    val state = uiState.value
    // This keeps the order of the full genre list, not the order of choosing; a chosen slug not
    // yet in genres, e.g. before getGenres answers, gets no chip.
    val selected = state.genres.filter { it.slug in state.selectedGenres }

    Column(modifier = Modifier.fillMaxSize().padding(top = 16.dp)) {
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                typeFilters.size,
                key = ExploreItemKeys({ (it as Pair<*, *>).first!! }, typeFilters),
                contentType = ExploreItemContentTypes(NullContentType, typeFilters),
            ) { FilterItem(typeFilters, viewModel, uiState)(this, it) }
        }
        LazyRow(
            modifier = Modifier.padding(top = 10.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(
                sortOptions.size,
                key = ExploreItemsKey({ (it as Pair<*, *>).first!! }, sortOptions),
                contentType = ExploreItemsContentType(ExploreNullItemsKey, sortOptions),
            ) { SortItem(sortOptions, viewModel, uiState).invoke(this, it) }
        }
        Row(modifier = Modifier.padding(start = 16.dp, top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(
                onClick = { showGenreSheet.value = true },
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = PrimaryCyan),
            ) { Text("Janrlar") }
            LazyRow(contentPadding = PaddingValues(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keyed by slug so each chip keeps its slot when others are added or removed.
                items(selected.size, key = { selected[it].slug }, contentType = ItemContentTypeAt(NullKey, selected)) {
                    GenreItem(selected, viewModel)(this, it)
                }
                // The clear chip follows the genre chips and exists only while at least one genre
                // is chosen.
                if (selected.isNotEmpty()) item { ClearGenresItem(viewModel)(this) }
            }
        }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Order matters: the spinner shows only on a load with no anime yet; on a reload with
            // anime shown, isLoading is true but the list is not empty, so the grid stays; an
            // error is checked before the grid and hides any old list.
            when {
                state.isLoading && state.animes.isEmpty() -> CircularProgressIndicator(color = PrimaryCyan)
                state.errorMessage != null -> Text(state.errorMessage, color = TextGray)
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    val animes = state.animes
                    items(
                        animes.size,
                        key = ExploreGridItemKeys({ (it as AnimeDto).slug }, animes),
                        contentType = ExploreGridItemTypes(ExploreGridNoContentType, animes),
                    ) { ExploreGridItemContent(animes, onAnimeClick).invoke(this, it) }
                }
            }
        }
    }

    // The sheet exists only while the flag is true; onDismissRequest clears it and the sheet
    // leaves on the next recomposition.
    if (showGenreSheet.value) {
        ModalBottomSheet(onDismissRequest = { showGenreSheet.value = false }, containerColor = SurfaceDark) {
            // The sheet content gets both mutable states, so it can edit the query and close
            // itself.
            ExploreBottomSheetContent(viewModel, uiState, genreFilterQuery, showGenreSheet)
        }
    }
}
