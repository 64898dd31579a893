package uz.meduza.anime.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import uz.meduza.anime.data.local.entities.AnimeEntity
import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.data.models.GenreDto

// ————— Mapping helpers —————

private fun AnimeDto.toEntity(isTrending: Boolean) = AnimeEntity(
    slug          = slug,
    id            = id,
    title         = title,
    originalTitle = originalTitle,
    englishTitle  = englishTitle,
    synopsis      = synopsis,
    posterUrl     = posterUrl,
    bannerUrl     = bannerUrl,
    type          = type,
    status        = status,
    year          = year,
    rating        = rating,
    ratingCount   = ratingCount,
    genresJson    = Gson().toJson(genres),
    isTrending    = isTrending,
    cachedAt      = System.currentTimeMillis()
)

private fun AnimeEntity.toDto(gson: Gson): AnimeDto {
    // The anonymous TypeToken subclass keeps the List<GenreDto> element type at runtime; without
    // it Gson would build generic maps instead of GenreDto objects.
    val genresType = object : TypeToken<List<GenreDto>>() {}.type
    // Null JSON or unparseable text yields an empty genre list, but cancellation is rethrown so a
    // cancelled coroutine still stops.
    val genres = try { gson.fromJson<List<GenreDto>>(genresJson, genresType) ?: emptyList() }
                 catch (e: Exception) { if (e is CancellationException) throw e; emptyList() }
    return AnimeDto(
        id = id, title = title, originalTitle = originalTitle,
        englishTitle = englishTitle, slug = slug, synopsis = synopsis,
        posterUrl = posterUrl, bannerUrl = bannerUrl, type = type,
        status = status, year = year, rating = rating, ratingCount = ratingCount,
        genres = genres
    )
}
