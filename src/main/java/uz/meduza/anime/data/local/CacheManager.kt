package uz.meduza.anime.data.local

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's caches: in memory, what the repositories last loaded whole (an anime with its seasons,
 * the genres); on disk, the local store.
 */
object CacheManager {
    private var store: LocalStore? = null
    private val memory = ConcurrentHashMap<String, Any>()

    fun init(context: Context) {
        store = LocalStore.getInstance(context)
    }

    fun clearAllMemory() = memory.clear()

    /** Drops every stored row (anime, favourites, history). */
    fun invalidateAll() {
        store?.clearAll()
    }

    internal fun put(key: String, value: Any) {
        memory[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <T> get(key: String): T? = memory[key] as T?
}
