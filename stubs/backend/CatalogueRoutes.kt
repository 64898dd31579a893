// Part of the backend stand-in (BackendStub): genres, the anime list, trending, one anime with its
// seasons and episodes. Built from the catalogue in the stub's state.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun BackendStub.catalogueRoutes() {
    route("GET", "/api/genres") { ok(genres) }
    route("GET", "/api/anime") { req ->
        val type = req.query["type"]?.takeIf { it.isNotBlank() && !it.equals("ALL", true) }
        val wanted = req.query["genres"].orEmpty().split(",").filter { it.isNotBlank() }
        val list = catalogue
            .filter { a -> type == null || str(a, "type").equals(type, true) }
            .filter { a -> wanted.all { g -> a.getAsJsonArray("genres").any { it.asString == g } } }
        val sorted = when (req.query["sort"]) {
            "popular" -> list.sortedByDescending { it.get("ratingCount").asInt }
            "rating" -> list.sortedByDescending { it.get("rating").asDouble }
            "title" -> list.sortedBy { str(it, "title") }
            else -> list.sortedWith(compareByDescending<JsonObject> { it.get("year").asInt }.thenByDescending { it.get("id").asInt })
        }
        ok(sorted.map { summary(it) })
    }
    // The released titles most watched and favourited by all accounts, then the most rated.
    route("GET", "/api/anime/trending") {
        val watched = history.values.flatMap { it.keys }.mapNotNull { findEpisode(it)?.first?.let { a -> str(a, "slug") } }
        val counts = (watched + favourites.values.flatMap { it.keys }).groupingBy { it }.eachCount()
        ok(catalogue.filter { totalEpisodes(it) > 0 }
            .sortedWith(compareByDescending<JsonObject> { counts[str(it, "slug")] ?: 0 }.thenByDescending { it.get("ratingCount").asInt })
            .take(5).map { summary(it) })
    }
    route("GET", "/api/anime/{slug}") { req ->
        val anime = findAnime(req.params.getValue("slug")) ?: return@route fail(404, "Anime not found")
        ok(summary(anime).apply {
            add("seasons", JsonArray().apply { seasons(anime).forEach { s -> add(seasonJson(anime, s, withEpisodes = true)) } })
        })
    }
}

fun BackendStub.findAnime(slug: String) = catalogue.find { str(it, "slug") == slug }

fun seasons(anime: JsonObject): List<JsonObject> = anime.getAsJsonArray("seasons")?.map { it.asJsonObject }.orEmpty()

fun episodes(season: JsonObject): List<JsonObject> = season.getAsJsonArray("episodes")?.map { it.asJsonObject }.orEmpty()

fun totalEpisodes(anime: JsonObject) = seasons(anime).sumOf { episodes(it).size }

/** The anime as lists show it: genres by name and slug, the released episode count, no seasons. */
fun BackendStub.summary(anime: JsonObject) = JsonObject().apply {
    for (key in listOf("id", "slug", "title", "originalTitle", "englishTitle", "synopsis", "posterUrl", "bannerUrl", "type", "status", "year", "rating", "ratingCount")) {
        anime.get(key)?.let { add(key, it) }
    }
    add("genres", JsonArray().apply {
        anime.getAsJsonArray("genres").forEach { g -> genres.find { it.asJsonObject.get("slug") == g }?.let { add(it) } }
    })
    addProperty("totalReleasedEpisodes", totalEpisodes(anime))
}

fun seasonJson(anime: JsonObject, season: JsonObject, withEpisodes: Boolean) = JsonObject().apply {
    val number = season.get("seasonNumber").asInt
    addProperty("id", "${anime.get("slug").asString}-s$number")
    addProperty("seasonNumber", number)
    addProperty("title", season.get("title")?.asString ?: "$number-Fasl")
    if (withEpisodes) add("episodes", JsonArray().apply {
        episodes(season).forEachIndexed { i, _ -> add(episodeJson(anime, season, i)) }
    })
}

/** The [index]-th episode of [season]: its id is "<slug>-s<season>-e<number>". */
fun episodeJson(anime: JsonObject, season: JsonObject, index: Int) = JsonObject().apply {
    val e = episodes(season)[index]
    addProperty("id", "${anime.get("slug").asString}-s${season.get("seasonNumber").asInt}-e${index + 1}")
    addProperty("episodeNumber", index + 1)
    addProperty("title", e.get("title")?.asString ?: "${index + 1}-qism")
    e.get("duration")?.let { add("duration", it) }
    addProperty("isPremium", e.get("isPremium")?.asBoolean ?: false)
}

/** (anime, season, index) of an episode id. */
fun BackendStub.findEpisode(id: String): Triple<JsonObject, JsonObject, Int>? {
    for (a in catalogue) for (s in seasons(a)) episodes(s).indices.forEach { i ->
        if (episodeJson(a, s, i).get("id").asString == id) return Triple(a, s, i)
    }
    return null
}
