// Part of the backend stand-in (BackendStub): one episode with its stream's address, its comments
// (from catalogue.json) and their likes (counted per account), and the saved watch progress.
// The stream address points at a stand-in for the video host: a silent placeholder as long as the
// episode (WAV, 8 kHz, G.711 mu-law), made on request. Robolectric has no mu-law decoder, so there the
// player reads it, finds no track it can render and plays it silently on its own clock (which the
// tests move); a device decodes it.
package backend

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

internal fun BackendStub.playerRoutes() {
    val likes = ConcurrentHashMap<String, MutableSet<String>>()   // comment id -> ids of the accounts that like it
    fun commentJson(id: String, c: JsonObject, user: BackendStub.Account?) = JsonObject().apply {
        val likers = likes[id].orEmpty()
        addProperty("id", id)
        for (key in listOf("text", "username", "isSpoiler", "createdAt")) c.get(key)?.let { add(key, it) }
        addProperty("likesCount", (c.get("likes")?.asInt ?: 0) + likers.size)
        addProperty("isLiked", user != null && user.id in likers)
    }
    // (comment id, comment) of an episode; ids are "<episode id>-c<number>".
    fun comments(episodeId: String) = findEpisode(episodeId)?.let { (_, s, i) ->
        episodes(s)[i].getAsJsonArray("comments")?.mapIndexed { n, c -> "$episodeId-c${n + 1}" to c.asJsonObject }.orEmpty()
    }

    route("GET", "/api/episodes/{id}") { req ->
        val (a, s, i) = findEpisode(req.params.getValue("id")) ?: return@route fail(404, "Episode not found")
        ok(episodeJson(a, s, i).apply {
            add("season", seasonJson(a, s, withEpisodes = false)); add("anime", summary(a))
            // The purchase check: a premium episode's stream goes to premium accounts only.
            if (!get("isPremium").asBoolean || req.user?.isPremium == true)
                addProperty("videoUrl", "${StreamHost.url}${get("id").asString}.wav?seconds=${get("duration")?.asInt ?: 60}")
        })
    }
    route("GET", "/api/episodes/{id}/comments") { req ->
        val list = comments(req.params.getValue("id")) ?: return@route fail(404, "Episode not found")
        ok(list.map { (id, c) -> commentJson(id, c, req.user) })
    }
    route("POST", "/api/comments/{id}/like") { req ->
        requireUser(req) { u ->
            val id = req.params.getValue("id")
            val comment = comments(id.substringBeforeLast("-c"))?.find { it.first == id }?.second
                ?: return@requireUser fail(404, "Comment not found")
            val likers = likes.getOrPut(id) { ConcurrentHashMap.newKeySet() }
            if (!likers.remove(u.id)) likers += u.id
            ok(commentJson(id, comment, u))
        }
    }
    route("POST", "/api/user/history") { req ->
        requireUser(req) { u ->
            val id = req.body.getAsJsonObject("episode")?.let { str(it, "id") }
            if (id == null || findEpisode(id) == null) return@requireUser fail(404, "Episode not found")
            history.getOrPut(u.id) { ConcurrentHashMap() }[id] =
                BackendStub.Watched(req.body.get("stoppedAt").asInt, req.body.get("duration").asInt)
            ok(null)
        }
    }
}

/**
 * The video host's stand-in (one for the test run, apart from the backend, whose one thread would wait
 * on a stream the player reads only as it plays): `<url><name>.wav?seconds=N` is N seconds of silence.
 */
object StreamHost {
    private const val RATE = 8000
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val seconds = ex.requestURI.query.orEmpty().substringAfter("seconds=", "").toIntOrNull()
            if (seconds == null || seconds <= 0) {
                ex.sendResponseHeaders(404, -1); ex.close(); return@createContext
            }
            val size = RATE.toLong() * seconds
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt((36 + size).toInt()).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(7).putShort(1).putInt(RATE).putInt(RATE).putShort(1).putShort(8)   // mu-law, mono, 8 bits
                .put("data".toByteArray()).putInt(size.toInt()).array()
            ex.responseHeaders.add("Content-Type", "audio/wav")
            ex.sendResponseHeaders(200, 44 + size)
            try {
                ex.responseBody.write(header)
                val silence = ByteArray(64 * 1024) { 0xFF.toByte() }   // mu-law silence
                var left = size
                while (left > 0) {
                    val n = minOf(left, silence.size.toLong()).toInt()
                    ex.responseBody.write(silence, 0, n)
                    left -= n
                }
            } catch (_: java.io.IOException) {
                // The player closed the connection (a seek, or it was released).
            }
            ex.close()
        }
        executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/"
}
