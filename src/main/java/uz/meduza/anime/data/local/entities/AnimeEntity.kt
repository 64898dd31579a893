package uz.meduza.anime.data.local.entities

/** A stored anime (without seasons); [genresJson] holds the genre list as JSON. */
data class AnimeEntity(
    val slug: String,
    val id: String,
    val title: String,
    val originalTitle: String?,
    val englishTitle: String?,
    val synopsis: String?,
    val posterUrl: String?,
    val bannerUrl: String?,
    val type: String,
    val status: String?,
    val year: Int?,
    val rating: Double,
    val ratingCount: Int,
    val genresJson: String,
    val isTrending: Boolean,
    val cachedAt: Long,
)
