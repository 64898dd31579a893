/*
 * Flattens a watch-history item into one row and rebuilds it. toEntity copies the episode, its
 * season's title, and its anime's slug, title and poster, and toDto nests them back.
 */
package uz.meduza.anime.data.local.entities

import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.data.models.EpisodeDto
import uz.meduza.anime.data.models.SeasonDto
import uz.meduza.anime.data.models.WatchHistoryItemDto

/** Where the signed-in user stopped in one episode ([stoppedAt], [duration] in seconds). */
data class WatchHistoryEntity(
    val episodeId: String,
    val episodeNumber: Int,
    val episodeTitle: String,
    val thumbnailUrl: String?,
    val seasonTitle: String?,
    val animeSlug: String,
    val animeTitle: String,
    val animePosterUrl: String?,
    val stoppedAt: Int,
    val duration: Int,
    val progressPercent: Int,
    val updatedAt: Long,
) {
    /**
     * A season is rebuilt only when a title was stored, with its other fields at their defaults. A
     * null title gives a null season.
     */
    fun toDto() = WatchHistoryItemDto(
        episode = EpisodeDto(
            id = episodeId, episodeNumber = episodeNumber, title = episodeTitle, thumbnailUrl = thumbnailUrl,
            season = seasonTitle?.let { SeasonDto(title = it) },
            anime = AnimeDto(slug = animeSlug, title = animeTitle, posterUrl = animePosterUrl),
        ),
        stoppedAt = stoppedAt, duration = duration, progressPercent = progressPercent, updatedAt = updatedAt,
    )
}

/**
 * Other episode and anime fields, such as videoUrl, are not kept.
 */
fun WatchHistoryItemDto.toEntity() = WatchHistoryEntity(
    episode.id, episode.episodeNumber, episode.title, episode.thumbnailUrl, episode.season?.title,
    episode.anime.slug, episode.anime.title, episode.anime.posterUrl,
    stoppedAt, duration, progressPercent, updatedAt,
)
