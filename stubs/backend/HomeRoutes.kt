// Part of the backend stand-in (BackendStub): the weekly schedule's upcoming premieres (seconds left
// counted from the stub's clock) and the art: every anime without a poster or banner gets the
// placeholder image (placeholder.png beside this file), served here.
package backend

import com.google.gson.JsonObject
import java.io.File
import java.time.Instant

internal fun BackendStub.homeRoutes() {
    val placeholder = File("stubs/backend/placeholder.png").readBytes()
    catalogue.forEach { a ->
        for (key in listOf("posterUrl", "bannerUrl")) if (!a.has(key)) a.addProperty(key, "${url}images/${str(a, "slug")}-$key.png")
    }
    route("GET", "/images/{name}") { BackendStub.Reply(200, "", placeholder, "image/png") }
    // Titles with a release date still ahead, soonest first.
    route("GET", "/api/schedule/weekly") {
        val now = Instant.now()
        val upcoming = catalogue.mapNotNull { a ->
            val date = str(a, "scheduledReleaseDate")?.let(Instant::parse)?.takeIf { it.isAfter(now) } ?: return@mapNotNull null
            JsonObject().apply {
                for (key in listOf("id", "slug", "title", "posterUrl", "type", "scheduledReleaseDate")) a.get(key)?.let { add(key, it) }
                addProperty("secondsRemaining", date.epochSecond - now.epochSecond)
            }
        }.sortedBy { it.get("secondsRemaining").asLong }
        ok(mapOf("upcomingPremieres" to mapOf("animes" to upcoming)))
    }
}
