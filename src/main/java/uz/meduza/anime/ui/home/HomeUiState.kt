package uz.meduza.anime.ui.home

import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.data.models.UpcomingPremiereDto
import uz.meduza.anime.data.models.WatchHistoryItemDto

/** What the home screen shows; the hero is the first trending anime, the row under it the others. */
data class HomeUiState(
    val trendingAnimes: List<AnimeDto> = emptyList(),
    val continueWatchingList: List<WatchHistoryItemDto> = emptyList(),
    val latestAnimes: List<AnimeDto> = emptyList(),
    val popularAnimes: List<AnimeDto> = emptyList(),
    val upcomingPremieres: List<UpcomingPremiereDto> = emptyList(),
    /** When the schedule's `secondsRemaining` were counted (SystemClock.elapsedRealtime, ms). */
    val scheduleLoadedAt: Long = 0L,
) {
    val heroAnime: AnimeDto? get() = trendingAnimes.firstOrNull()
}
