// Part of the backend stand-in (BackendStub): the signed-in user's favourites and watch history.
package backend

import com.google.gson.JsonObject

internal fun BackendStub.userRoutes() {
    route("GET", "/api/user/favorites") { req ->
        requireUser(req) { u ->
            ok(favourites[u.id].orEmpty().entries.sortedByDescending { it.value }.mapNotNull { (slug, at) ->
                findAnime(slug)?.let { JsonObject().apply { add("anime", summary(it)); addProperty("createdAt", at) } }
            })
        }
    }
    route("GET", "/api/user/history") { req ->
        requireUser(req) { u ->
            ok(history[u.id].orEmpty().entries.sortedByDescending { it.value.updatedAt }.mapNotNull { (id, w) ->
                findEpisode(id)?.let { (a, s, i) ->
                    JsonObject().apply {
                        add("episode", episodeJson(a, s, i).apply {
                            add("season", seasonJson(a, s, withEpisodes = false)); add("anime", summary(a))
                        })
                        addProperty("stoppedAt", w.stoppedAt)
                        addProperty("duration", w.duration)
                        addProperty("progressPercent", if (w.duration > 0) w.stoppedAt * 100 / w.duration else 0)
                        addProperty("updatedAt", w.updatedAt)
                    }
                }
            })
        }
    }
}
