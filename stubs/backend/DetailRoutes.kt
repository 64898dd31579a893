// Part of the backend stand-in (BackendStub): what the anime detail screen calls. Ratings (each
// account's score, kept on the anime; its rating and count are recomputed from the catalogue's
// ratings plus these), favourites, watched episodes (history at full length) and the episode sync,
// which fills an anime's empty episode list from the catalogue's "sourceEpisodes" (the video source).
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun BackendStub.detailRoutes() {
    route("GET", "/api/anime/{slug}/rating") { req ->
        requireUser(req) { u ->
            val anime = findAnime(req.params.getValue("slug")) ?: return@requireUser fail(404, "Anime not found")
            ok(anime.getAsJsonObject("userRatings")?.get(u.id)?.asInt)
        }
    }
    route("POST", "/api/anime/{slug}/rating") { req ->
        requireUser(req) { u ->
            val anime = findAnime(req.params.getValue("slug")) ?: return@requireUser fail(404, "Anime not found")
            val score = req.body.get("score")?.asInt?.takeIf { it in 1..10 } ?: return@requireUser invalid("score" to "1..10")
            val ratings = anime.getAsJsonObject("userRatings") ?: JsonObject().also {
                anime.add("userRatings", it)
                anime.addProperty("baseSum", anime.get("rating").asDouble * anime.get("ratingCount").asInt)
                anime.addProperty("baseCount", anime.get("ratingCount").asInt)
            }
            ratings.addProperty(u.id, score)
            val count = anime.get("baseCount").asInt + ratings.size()
            val sum = anime.get("baseSum").asDouble + ratings.entrySet().sumOf { it.value.asInt }
            anime.addProperty("rating", Math.round(sum / count * 10) / 10.0)
            anime.addProperty("ratingCount", count)
            ok(summary(anime))
        }
    }
    route("POST", "/api/user/favorites/{slug}") { req ->
        requireUser(req) { u ->
            val anime = findAnime(req.params.getValue("slug")) ?: return@requireUser fail(404, "Anime not found")
            val at = favourites.getOrPut(u.id) { mutableMapOf() }.getOrPut(str(anime, "slug")!!) { System.currentTimeMillis() }
            ok(JsonObject().apply { add("anime", summary(anime)); addProperty("createdAt", at) })
        }
    }
    route("DELETE", "/api/user/favorites/{slug}") { req ->
        requireUser(req) { u -> favourites[u.id]?.remove(req.params.getValue("slug")); ok(null) }
    }
    route("POST", "/api/user/episodes/{id}/completed") { req ->
        requireUser(req) { u ->
            val id = req.params.getValue("id")
            val (_, season, index) = findEpisode(id) ?: return@requireUser fail(404, "Episode not found")
            val watched = history.getOrPut(u.id) { mutableMapOf() }
            val done = watched[id]?.let { it.stoppedAt >= it.duration } == true
            if (done) watched.remove(id) else {
                val length = episodes(season)[index].get("duration")?.asInt ?: 0
                watched[id] = BackendStub.Watched(length, length)
            }
            ok(!done)
        }
    }
    route("POST", "/api/anime/{slug}/sync-episodes") { req ->
        val anime = findAnime(req.params.getValue("slug")) ?: return@route fail(404, "Anime not found")
        val source = anime.getAsJsonArray("sourceEpisodes") ?: JsonArray()
        if (totalEpisodes(anime) == 0 && source.size() > 0) {
            val list = anime.getAsJsonArray("seasons") ?: JsonArray().also { anime.add("seasons", it) }
            if (list.size() == 0) list.add(JsonObject().apply { addProperty("seasonNumber", 1) })
            list[0].asJsonObject.add("episodes", source.deepCopy())
        }
        ok(summary(anime).apply {
            add("seasons", JsonArray().apply { seasons(anime).forEach { s -> add(seasonJson(anime, s, withEpisodes = true)) } })
        })
    }
}
