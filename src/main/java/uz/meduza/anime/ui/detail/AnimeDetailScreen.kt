/*
 * Shows the detail page for one anime identified by slug, driven by the view model's uiState flow.
 * A slug change triggers loading, and the screen then draws one of three things: a spinner, a lazy
 * list (header, info, tabs, episodes, synopsis), or an error with a retry button. Which one
 * appears depends on which state fields are set. Tab choice, synopsis expansion and the rating
 * dialog live in remembered local state. The dialog's score and visibility state objects are
 * handed to RatingButtonContent. Movies skip the tabs and episodes and always show the synopsis.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import uz.meduza.anime.core.ui.theme.BackgroundDark
import uz.meduza.anime.core.ui.theme.CardDark
import uz.meduza.anime.core.ui.theme.CardDarkElevated
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.StarGold
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.core.ui.theme.TextWhite
import uz.meduza.anime.data.models.EpisodeDto

/**
 * viewModel defaults to the instance from viewModel(), so callers normally pass only slug,
 * initialTab and the callbacks. onEpisodeClick gets an episode id plus a second string that
 * EpisodeItemContent supplies.
 */
@Composable
fun AnimeDetailScreen(
    slug: String,
    initialTab: Int = 0,
    onBackClick: () -> Unit,
    onEpisodeClick: (String, String) -> Unit,
    viewModel: AnimeDetailViewModel = viewModel()
) {
    val context = LocalContext.current
    // The State holder itself is kept, not only its value, so children given uiStateHolder can
    // read the current value themselves.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    
    // Keyed on initialTab, so a new initialTab from the caller resets the selection. The State
    // object itself goes to AnimeDetailTabsItem, so the tab row shares the state this screen
    // reads.
    val selectedTabState = remember(initialTab) { mutableIntStateOf(initialTab) }
    var selectedTab by selectedTabState
    var isSynopsisExpanded by remember { mutableStateOf(false) }
    // Kept as a State object, not only a delegate, so the same state can be passed to
    // RatingButtonContent below.
    val showRatingDialogState = remember { mutableStateOf(false) }
    var showRatingDialog by showRatingDialogState
    
    // Load the details whenever the slug changes
    LaunchedEffect(slug) {
        viewModel.loadAnimeDetail(slug)
    }
    
    val anime = uiState.anime

    // Open the 'About' tab for upcoming/scheduled anime or anime without any released episodes
    LaunchedEffect(anime) {
        // Re-reads the anime from uiState (the same value as the key) and checks it against the
        // episode list as it is now.
        val currentAnime = uiState.anime
        // Only acts when the caller asked for tab 0, so an explicit initialTab is never
        // overridden.
        if (currentAnime != null && initialTab == 0) {
            // Example: status "scheduled" matches case-insensitively and switches to tab 1. Status
            // "ONGOING" with totalReleasedEpisodes 0 and an empty episode list also switches. The
            // same with one loaded episode stays on tab 0.
            if (currentAnime.status.equals("UPCOMING", true) || 
                currentAnime.status.equals("SCHEDULED", true) ||
                (currentAnime.totalReleasedEpisodes == 0 && uiState.episodes.isEmpty())) {
                selectedTab = 1 // About Anime tab
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = BackgroundDark
    ) {
        // Order matters: isLoading wins even when anime is already set, and the error view appears
        // only while anime is null. If no branch holds, nothing is drawn inside the surface.
        when {
            uiState.isLoading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = PrimaryCyan)
                }
            }
            uiState.anime != null -> {
                val anime = uiState.anime!!
                // Type is compared case-insensitively. For a movie the tab row and episode list
                // are left out, and the synopsis shows regardless of selectedTab.
                val isMovie = anime.type.equals("MOVIE", true)
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 40.dp)
                ) {
                    // Header with Banner
                    item {
                        AnimeDetailHeader(
                            anime = anime,
                            onBackClick = onBackClick,
                            onToggleFavorite = { viewModel.toggleFavorite() },
                            onSetRating = { showRatingDialog = true },
                            uiState = uiStateHolder,
                            currentRating = uiState.userRating
                        )
                    }

                    // Cover, Title, Actions
                    item {
                        AnimeDetailInfo(
                            anime = anime,
                            onEpisodeClick = onEpisodeClick,
                            slug = slug,
                            context = context,
                            uiState = uiStateHolder,
                            onToggleFavorite = { viewModel.toggleFavorite() },
                            onToggleEpisodeCompleted = { viewModel.toggleEpisodeCompleted(it) },
                            isMovie = isMovie
                        )
                    }

                    // Tabs
                    if (!isMovie) {
                        item {
                            AnimeDetailTabsItem(selectedTabState, uiStateHolder)
                        }
                    }

                    // Episode List (Hidden for Movies)
                    if (!isMovie && selectedTab == 0) {
                        // Season Selector if multiple seasons
                        if (anime.seasons.size > 1) {
                            // Added only when there is more than one season; a single-season anime
                            // shows no selector.
                            item {
                                // SeasonsRowItem(...) yields a function that is then called with
                                // the current item scope.
                                SeasonsRowItem(anime, uiStateHolder, viewModel, slug)(this)
                            }
                        }

                        // With no loaded episodes, a placeholder with a sync action replaces the
                        // list. Here uiState is passed as the unwrapped value, not the holder.
                        if (uiState.episodes.isEmpty()) {
                            item {
                                AnimeDetailNoEpisodes(
                                    anime = anime,
                                    uiState = uiState,
                                    onSync = { viewModel.syncEpisodesWithKodik() },
                                    context = context
                                )
                            }
                        } else {
                            // Spacing above the episode list
                            item {
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                            val episodes = uiState.episodes
                            // Each row is keyed by its episode id through ItemKeyAt, so ids must
                            // be unique within the list, because LazyColumn rejects duplicate
                            // keys. The item count comes from episodes.size.
                            @Suppress("UNCHECKED_CAST")
                            items(
                                episodes.size,
                                key = ItemKeyAt({ (it as EpisodeDto).id }, episodes) as (Int) -> Any,
                                contentType = ItemContentTypeAt(NullItemKey, episodes)
                            ) { index ->
                                EpisodeItemContent(episodes, anime, { episode, s -> onEpisodeClick(episode.id, s) }, slug)(this, index)
                            }
                        }
                    }

                    // Synopsis Tab
                    if (isMovie || selectedTab == 1) {
                        item {
                            // The expansion flag is held at screen level, so it keeps its value
                            // when the user switches tabs and back.
                            AnimeDetailSynopsis(
                                anime = anime,
                                isExpanded = isSynopsisExpanded,
                                onToggleExpand = { isSynopsisExpanded = !isSynopsisExpanded }
                            )
                        }
                    }
                }
            }
            uiState.errorMessage != null -> {
                Box(
                    modifier = Modifier.fillMaxSize().padding(20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(uiState.errorMessage!!, color = TextGray, fontSize = 14.sp)
                        Spacer(modifier = Modifier.height(12.dp))
                        // Retry calls loadAnimeDetail with the same slug, the same path the
                        // LaunchedEffect takes on first load.
                        Button(
                            onClick = { viewModel.loadAnimeDetail(slug) },
                            colors = ButtonDefaults.buttonColors(containerColor = PrimaryCyan)
                        ) {
                            Text("Retry")
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    // Rating Dialog
    if (showRatingDialog) {
        // Remembered inside the if, so closing the dialog drops this state and every opening
        // starts again at 10.
        val selectedScoreState = remember { mutableStateOf(10) }
        var selectedScore by selectedScoreState
        // Tapping outside or pressing Cancel only clears showRatingDialog. Submitting is left to
        // RatingButtonContent, which receives the slug, the score state and the dialog state.
        AlertDialog(
            onDismissRequest = { showRatingDialog = false },
            confirmButton = {
                RatingButtonContent(viewModel, slug, selectedScoreState, showRatingDialogState)()
            },
            dismissButton = {
                TextButton(onClick = { showRatingDialog = false }) {
                    Text("Cancel")
                }
            },
            title = {
                Text("Rate this anime")
            },
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("★ $selectedScore / 10", color = StarGold, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    // A valueRange of 1..10 with steps = 8 gives ten stops, one per integer: eight
                    // inner stops plus both ends. Dragging to the fifth stop yields 5f, which is
                    // stored as 5 and shown as "★ 5 / 10".
                    Slider(
                        value = selectedScore.toFloat(),
                        onValueChange = { selectedScore = it.toInt() },
                        valueRange = 1f..10f,
                        steps = 8,
                        colors = SliderDefaults.colors(
                            thumbColor = PrimaryCyan, 
                            activeTrackColor = PrimaryCyan,
                            inactiveTrackColor = CardDarkElevated
                        )
                    )
                }
            },
            containerColor = CardDark
        )
    }
}

/**
 * Two-column label/value line: gray label on the left, bold white value pushed to the right edge,
 * with tops aligned when either text wraps.
 */
@Composable
internal fun MetaRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = TextGray, fontSize = 13.sp)
        Text(value, color = TextWhite, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
