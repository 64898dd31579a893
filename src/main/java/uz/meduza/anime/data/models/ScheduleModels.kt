package uz.meduza.anime.data.models

/** The week's schedule as the backend gives it; the home screen and the premiere check read its upcoming premieres. */
data class ScheduleDto(val upcomingPremieres: UpcomingPremieresDto? = null)

data class UpcomingPremieresDto(val animes: List<UpcomingPremiereDto> = emptyList())

/** [secondsRemaining] until [scheduledReleaseDate] (ISO-8601), counted by the backend. */
data class UpcomingPremiereDto(
    val id: String = "",
    val slug: String = "",
    val title: String = "",
    val posterUrl: String? = null,
    val type: String = "",
    val badgeText: String? = null,
    val scheduledReleaseDate: String? = null,
    val secondsRemaining: Long = 0,
)
