package uz.meduza.anime.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uz.meduza.anime.R
import uz.meduza.anime.core.ui.components.MeduzaTopBarDownloadIcon
import uz.meduza.anime.core.ui.theme.BackgroundDark
import uz.meduza.anime.core.ui.theme.PrimaryCyan

/** The home screen: hero, continue watching, latest, popular and upcoming premieres. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onAnimeClick: (String, Int) -> Unit, onEpisodeClick: (String, String) -> Unit) {
    Scaffold(
        containerColor = BackgroundDark,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name), color = PrimaryCyan, fontWeight = FontWeight.Bold) },
                actions = { androidx.compose.foundation.layout.Box(Modifier.padding(end = 16.dp)) { MeduzaTopBarDownloadIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BackgroundDark),
            )
        },
    ) { padding ->
        LazyColumn(Modifier.padding(padding)) {
        }
    }
}
