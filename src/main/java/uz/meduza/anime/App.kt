/*
 * Sets a dark Material colour scheme and the app theme, then shows whichever Screen is on top of a
 * saved back stack. The stack starts at Home. open pushes a screen and back pops one, and the
 * system back gesture is handled here only while more than one entry exists. The bottom bar
 * appears only on the three tab screens, and choosing a tab resets the stack to that tab. Each
 * screen's click callbacks become pushes of Detail or Player.
 */
package uz.meduza.anime

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewmodel.compose.viewModel
import uz.meduza.anime.core.ui.theme.TortaFenTheme
import uz.meduza.anime.ui.explore.ExploreScreen
import uz.meduza.anime.ui.detail.AnimeDetailScreen
import uz.meduza.anime.ui.home.HomeScreen
import uz.meduza.anime.ui.player.PlayerScreen
import uz.meduza.anime.ui.profile.ProfileScreen

/**
 * Shared palette as opaque ARGB values; MainActivity also paints the window with MeduzaBackground.
 */
val MeduzaBackground = Color(0xFF0F1015)
val MeduzaSurface = Color(0xFF16171F)
val MeduzaCard = Color(0xFF1F222E)
val MeduzaCardElevated = Color(0xFF282B3A)
val MeduzaCyan = Color(0xFF00E5BE)
val MeduzaCyanLight = Color(0xFF64FFDA)
val MeduzaGold = Color(0xFFFFD700)
val MeduzaRed = Color(0xFFFF4D4D)
val MeduzaTextWhite = Color(0xFFFFFFFF)
val MeduzaTextGray = Color(0xFF9E9E9E)
val MeduzaTextMuted = Color(0xFF6B6E7D)

@Composable
fun App() {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = MeduzaCyan,
            onPrimary = Color.Black,
            background = MeduzaBackground,
            onBackground = MeduzaTextWhite,
            surface = MeduzaSurface,
            onSurface = MeduzaTextWhite,
        )
    ) {
        TortaFenTheme {
            // Saved with the activity's state, so a new activity (a turned phone) keeps the screen.
            val stack = rememberSaveable(saver = listSaver<SnapshotStateList<Screen>, Screen>({ it.toList() }, { it.toMutableStateList() })) {
                mutableStateListOf(Screen.Home)
            }
            val open: (Screen) -> Unit = { stack.add(it) }
            // Drops the top entry without ever emptying the stack, so stack.last() cannot fail:
            // the system back runs only above one entry, and Detail and Player, whose own back
            // buttons also call this, are only ever pushed over a tab screen.
            val back: () -> Unit = { stack.removeAt(stack.lastIndex) }
            // On a lone tab screen this handler is disabled, so back falls through to the
            // activity's default handling and leaves the app.
            BackHandler(stack.size > 1, back)
            val tabs = listOf(
                Tab(Screen.Home, "Bosh sahifa", Icons.Filled.Home),
                Tab(Screen.Explore, "Qidiruv", Icons.Filled.Search),
                Tab(Screen.Profile, "Profil", Icons.Filled.Person),
            )
            // Read from the snapshot list, so any push, pop or tab reset recomposes this with the
            // new top.
            val current = stack.last()
            Scaffold(
                containerColor = MeduzaBackground,
                bottomBar = {
                    // The bar shows on the tab screens only.
                    if (tabs.any { it.screen == current }) {
                        NavigationBar(containerColor = MeduzaSurface) {
                            // Choosing a tab, even the one already shown, clears all history and
                            // leaves only that tab, for example [Home, Detail, Player] becomes
                            // [Explore].
                            tabs.forEach { tab ->
                                NavigationBarItem(
                                    selected = tab.screen == current,
                                    onClick = { stack.clear(); stack.add(tab.screen) },
                                    icon = { Icon(tab.icon, contentDescription = null) },
                                    label = { Text(tab.label) },
                                    colors = NavigationBarItemDefaults.colors(
                                        selectedIconColor = MeduzaCyan,
                                        selectedTextColor = MeduzaCyan,
                                        unselectedIconColor = MeduzaTextGray,
                                        unselectedTextColor = MeduzaTextGray,
                                        indicatorColor = MeduzaCard,
                                    ),
                                )
                            }
                        }
                    }
                },
            ) { padding ->
                Box(Modifier.padding(padding).consumeWindowInsets(padding)) {
                    // Binding s lets the smart cast reach the arguments of Detail and Player.
                    when (val s = current) {
                        Screen.Home -> HomeScreen(
                            onAnimeClick = { slug, tab -> open(Screen.Detail(slug, tab)) },
                            onEpisodeClick = { id, slug -> open(Screen.Player(id, slug)) },
                        )
                        // Explore always opens a detail on tab 0, while Home passes on the tab it
                        // chose.
                        Screen.Explore -> ExploreScreen(onAnimeClick = { slug -> open(Screen.Detail(slug, 0)) })
                        is Screen.Detail -> AnimeDetailScreen(
                            slug = s.slug,
                            initialTab = s.tab,
                            onBackClick = back,
                            onEpisodeClick = { id, slug -> open(Screen.Player(id, slug)) },
                            // One per anime, as a navigation entry would hold it: back from the
                            // player finds it as it was, another anime starts from nothing.
                            viewModel = viewModel(key = "detail/${s.slug}"),
                        )
                        Screen.Profile -> ProfileScreen()
                        is Screen.Player -> PlayerScreen(episodeId = s.episodeId, onBack = back)
                    }
                }
            }
        }
    }
}

/** The app's screens; App keeps them in a back stack. */
sealed interface Screen : java.io.Serializable {
    /**
     * Data objects compare equal by type, so a copy restored from saved state still matches
     * Screen.Home in this when and in the tab checks.
     */
    data object Home : Screen
    data object Explore : Screen
    data object Profile : Screen
    /**
     * tab is the index of the detail screen's first shown tab.
     */
    data class Detail(val slug: String, val tab: Int) : Screen
    data class Player(val episodeId: String, val slug: String) : Screen
}

/**
 * Pairs a tab screen with its bar label and icon.
 */
private class Tab(val screen: Screen, val label: String, val icon: ImageVector)
