/*
 * Maps a favourite between the stored row and the API's BookmarkItemDto. toDto fills only slug,
 * title, posterUrl, type and rating of the AnimeDto and leaves its other fields at their defaults.
 */
package uz.meduza.anime.data.local.entities

import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.data.models.BookmarkItemDto

/** A favourite of the signed-in user. */
data class BookmarkEntity(
    val slug: String,
    val title: String,
    val posterUrl: String?,
    val type: String,
    val rating: Double,
    val createdAt: Long,
) {
    fun toDto() = BookmarkItemDto(
        anime = AnimeDto(slug = slug, title = title, posterUrl = posterUrl, type = type, rating = rating),
        createdAt = createdAt,
    )
}

fun BookmarkItemDto.toEntity() = BookmarkEntity(anime.slug, anime.title, anime.posterUrl, anime.type, anime.rating, createdAt)
