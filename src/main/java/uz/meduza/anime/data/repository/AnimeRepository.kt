/*
 * Every public call goes through load on the IO dispatcher, which asks the backend first, saves
 * and returns a good payload, and falls back to the kept copy only when an IOException is thrown.
 * Lists are written to the local store as entities with their genres as JSON. A detail and the
 * genre list are also put in CacheManager under "anime/<slug>" and "genres". Only getTrending
 * passes resetTrending = true, and every other save carries an existing trending mark forward
 * through saveAnime.
 */
package uz.meduza.anime.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.data.local.CacheManager
import uz.meduza.anime.data.local.LocalStore
import uz.meduza.anime.data.local.entities.AnimeEntity
import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.data.models.ApiResponse
import uz.meduza.anime.data.models.GenreDto

/**
 * Loads the catalogue from the backend. What it returns is kept (the anime in the local store, a
 * whole anime and the genres in memory); when the backend cannot be reached the kept copy answers.
 */
class AnimeRepository(context: Context) {

    private val api = ApiClient.getService(context)
    private val store = LocalStore.getInstance(context)
    /**
     * Used only to read genresJson back into DTOs, while toEntity builds its own Gson for writing.
     */
    private val gson = Gson()

    /** [type] such as "TV" or "MOVIE" ("ALL" or null: every type), [genres] slugs all required, [sort] as the backend takes it. */
    suspend fun getAnimeList(type: String? = null, genres: Set<String> = emptySet(), sort: String? = null): Result<List<AnimeDto>> =
        load(
            call = { api.getAnimes(type, genres.joinToString(",").ifEmpty { null }, sort) },
            save = { list -> saveAnime(list) },
            stored = {
                store.getAnimes().map { it.toDto(gson) }.filter { a ->
                    (type == null || type.equals("ALL", true) || a.type.equals(type, true)) &&
                        genres.all { g -> a.genres.any { it.slug == g } }
                }
            },
        )

    /**
     * The stored fallback reads only rows marked trending, so it answers with the last trending
     * list that was saved.
     */
    suspend fun getTrending(): Result<List<AnimeDto>> = load(
        call = { api.getTrending() },
        save = { list -> store.saveAnime(list.map { it.toEntity(isTrending = true) }, resetTrending = true) },
        stored = { store.getAnimes(trendingOnly = true).map { it.toDto(gson) } },
    )

    /** One anime with its seasons and episodes; from the store it comes without them. */
    suspend fun getAnimeDetail(slug: String): Result<AnimeDto> = load(
        call = { api.getAnime(slug) },
        save = { anime -> CacheManager.put("anime/$slug", anime); saveAnime(listOf(anime)) },
        stored = { CacheManager.get<AnimeDto>("anime/$slug") ?: store.getAnime(slug)?.toDto(gson) },
    )

    /**
     * Genres go only to CacheManager and never to the store, so the fallback has nothing until one
     * fetch has succeeded.
     */
    suspend fun getGenres(): Result<List<GenreDto>> = load(
        call = { api.getGenres() },
        save = { CacheManager.put("genres", it) },
        stored = { CacheManager.get<List<GenreDto>>("genres") },
    )

    // A trending mark already stored is kept.
    private fun saveAnime(list: List<AnimeDto>) {
        // The trending slugs are read before writing, because rewriting a row with false would
        // drop its mark. For example, if "naruto" is trending and a list load returns it, it is
        // saved again with isTrending = true.
        val trending = store.getAnimes(trendingOnly = true).map { it.slug }.toSet()
        store.saveAnime(list.map { it.toEntity(isTrending = it.slug in trending) })
    }

    private suspend fun <T> load(
        call: suspend () -> Response<ApiResponse<T>>,
        save: (T) -> Unit,
        stored: () -> T?,
    ): Result<T> = withContext(Dispatchers.IO) {
        try {
            val resp = call()
            // This is null when the body is missing, the HTTP status is not 2xx, success is false
            // or data is null.
            val data = resp.body()?.takeIf { resp.isSuccessful && it.success }?.data
            if (data != null) {
                save(data)
                Result.success(data)
            } else {
                // A server-side failure never falls back to stored data. Only I/O errors do, and
                // the status code is put in the message (for example 500).
                Result.failure(Exception("Server xatosi (${resp.code()})"))
            }
        } catch (e: IOException) {
            // When nothing is kept, stored() gives null and the caller gets the original
            // IOException.
            stored()?.let { Result.success(it) } ?: Result.failure(e)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops, instead of turning it into a
            // failure Result.
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }
}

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
    // The anonymous TypeToken subclass keeps the List<GenreDto> element type, which Gson needs for
    // generic lists.
    val genresType = object : TypeToken<List<GenreDto>>() {}.type
    // Malformed or null JSON gives an empty genre list, so one bad row does not fail the whole
    // mapping.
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
