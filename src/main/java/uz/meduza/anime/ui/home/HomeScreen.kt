/*
 * Builds the home screen as one vertical lazy list inside a scaffold, with the app name and a
 * download icon in the top bar. The hero item and the trending row split the trending list: the
 * first anime goes to the hero and the rest to the row. Every section reads the same collected
 * uiState, so a change to any list recomposes the screen.
 */
package uz.meduza.anime.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import uz.meduza.anime.R
import uz.meduza.anime.core.ui.components.MeduzaTopBarDownloadIcon
import uz.meduza.anime.core.ui.theme.BackgroundDark
import uz.meduza.anime.core.ui.theme.PrimaryCyan

/** The home screen: hero and trending, continue watching, latest, popular and upcoming premieres. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onAnimeClick: (String, Int) -> Unit, onEpisodeClick: (String, String) -> Unit) {
    val viewModel: HomeViewModel = viewModel()
    val uiState = viewModel.uiState.collectAsState()
    Scaffold(
        containerColor = BackgroundDark,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name), color = PrimaryCyan, fontWeight = FontWeight.Bold) },
                actions = { Box(Modifier.padding(end = 16.dp)) { MeduzaTopBarDownloadIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BackgroundDark),
            )
        },
    ) { padding ->
        LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(bottom = 24.dp)) {
            // There is no hero item at all while trending is empty, for example before loading
            // ends or after it fails.
            uiState.value.heroAnime?.let { hero -> item { HomeScreenHeroItem(hero, onAnimeClick) } }
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // drop(1) skips the anime already shown as the hero; with one trending anime
                    // the row is empty but still present.
                    items(uiState.value.trendingAnimes.drop(1)) { AnimeRowItem(it, onAnimeClick) }
                }
            }
            // The section is left out entirely while the stored history is empty.
            if (uiState.value.continueWatchingList.isNotEmpty()) {
                item { ContinueWatchingSection(uiState, onEpisodeClick) }
            }
            item { LatestAnimesSection(uiState, onAnimeClick) }
            item { with(PopularAnimesItem(uiState, onAnimeClick)) { Content() } }
            item { with(UpcomingPremieresItem(uiState, onAnimeClick)) { Content() } }
        }
    }
}
