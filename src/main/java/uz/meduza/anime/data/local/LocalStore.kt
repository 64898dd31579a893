/*
 * Keeps three SQLite tables, anime, bookmarks and watch_history, behind one shared instance from
 * getInstance. Every write goes through write, which runs its block in one transaction. The
 * bookmark and history writers then bump a counter that bookmarks() and watchHistory() map into a
 * fresh query, so collectors see each committed change. Rows become entities through animeRows and
 * query, which read columns by name with the small Cursor getters. Anime rows have no counter and
 * are read only on demand.
 */
package uz.meduza.anime.data.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import uz.meduza.anime.data.local.entities.AnimeEntity
import uz.meduza.anime.data.local.entities.BookmarkEntity
import uz.meduza.anime.data.local.entities.WatchHistoryEntity
import uz.meduza.anime.data.models.BookmarkItemDto
import uz.meduza.anime.data.models.WatchHistoryItemDto
import uz.meduza.anime.data.repository.BookmarkDtoFlow
import uz.meduza.anime.data.repository.WatchHistoryDtoFlow

/** The local store (SQLite): cached anime, the user's favourites and watch history. */
class LocalStore private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "meduza.db", null, 1) {

    // Bumped on every write to a table; its flow queries again.
    private val bookmarkChanges = MutableStateFlow(0)
    /**
     * Each counter starts at 0, so a new collector gets one query at once. StateFlow conflates, so
     * two bumps before the collector runs may give a single query of the latest rows.
     */
    private val historyChanges = MutableStateFlow(0)

    /**
     * Runs only when the database file is first created. The column names here must match the ones
     * the put calls and Cursor getters below use, or getColumnIndexOrThrow fails on read.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE anime (slug TEXT PRIMARY KEY, id TEXT, title TEXT, originalTitle TEXT, englishTitle TEXT, synopsis TEXT, posterUrl TEXT, bannerUrl TEXT, type TEXT, status TEXT, year INTEGER, rating REAL, ratingCount INTEGER, genresJson TEXT, isTrending INTEGER, cachedAt INTEGER)")
        db.execSQL("CREATE TABLE bookmarks (slug TEXT PRIMARY KEY, title TEXT, posterUrl TEXT, type TEXT, rating REAL, createdAt INTEGER)")
        db.execSQL("CREATE TABLE watch_history (episodeId TEXT PRIMARY KEY, episodeNumber INTEGER, episodeTitle TEXT, thumbnailUrl TEXT, seasonTitle TEXT, animeSlug TEXT, animeTitle TEXT, animePosterUrl TEXT, stoppedAt INTEGER, duration INTEGER, progressPercent INTEGER, updatedAt INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores [list], replacing rows of the same slug; [resetTrending] first clears every trending mark. */
    fun saveAnime(list: List<AnimeEntity>, resetTrending: Boolean = false) = write {
        // The reset and the replacements share one transaction. With resetTrending and a list of
        // anime A and B both marked trending, only A and B are marked afterwards. Booleans are
        // stored as 1 or 0, which getAnimes' "1" filter and animeRows' == 1 rely on.
        if (resetTrending) update("anime", ContentValues().apply { put("isTrending", false) }, null, null)
        list.forEach { e ->
            replace("anime", ContentValues().apply {
                put("slug", e.slug); put("id", e.id); put("title", e.title); put("originalTitle", e.originalTitle)
                put("englishTitle", e.englishTitle); put("synopsis", e.synopsis); put("posterUrl", e.posterUrl)
                put("bannerUrl", e.bannerUrl); put("type", e.type); put("status", e.status); put("year", e.year)
                put("rating", e.rating); put("ratingCount", e.ratingCount); put("genresJson", e.genresJson)
                put("isTrending", e.isTrending); put("cachedAt", e.cachedAt)
            })
        }
    }

    fun getAnime(slug: String): AnimeEntity? = animeRows("slug = ?", arrayOf(slug)).firstOrNull()

    /** Stored anime, newest year first; only the trending ones if [trendingOnly]. */
    fun getAnimes(trendingOnly: Boolean = false): List<AnimeEntity> =
        if (trendingOnly) animeRows("isTrending = ?", arrayOf("1")) else animeRows(null, null)

    /**
     * The counter is bumped only after write returns, that is after commit. If the block throws,
     * the exception propagates and no collector queries again.
     */
    fun saveBookmark(e: BookmarkEntity) = write { putBookmark(e) }.also { bookmarkChanges.update { it + 1 } }

    fun deleteBookmark(slug: String) = write { delete("bookmarks", "slug = ?", arrayOf(slug)) }.also { bookmarkChanges.update { it + 1 } }

    /**
     * The delete and the inserts commit together, so the table holds either the whole old list or
     * the whole new one. An empty list leaves it empty.
     */
    fun replaceBookmarks(list: List<BookmarkEntity>) =
        write { delete("bookmarks", null, null); list.forEach { putBookmark(it) } }.also { bookmarkChanges.update { it + 1 } }

    fun saveHistory(e: WatchHistoryEntity) = write { putHistory(e) }.also { historyChanges.update { it + 1 } }

    fun replaceHistory(list: List<WatchHistoryEntity>) =
        write { delete("watch_history", null, null); list.forEach { putHistory(it) } }.also { historyChanges.update { it + 1 } }

    /** The favourites, newest first, again after every change. */
    fun bookmarks(): Flow<List<BookmarkItemDto>> = BookmarkDtoFlow(bookmarkChanges.map {
        // slug, title and type must be non-null in every row, or the !! throws while the flow
        // maps.
        query("bookmarks", "createdAt DESC") { BookmarkEntity(str("slug")!!, str("title")!!, str("posterUrl"), str("type")!!, double("rating"), long("createdAt")) }
    }.flowOn(Dispatchers.IO))

    /** The watch history, last watched first, again after every change. */
    fun watchHistory(): Flow<List<WatchHistoryItemDto>> = WatchHistoryDtoFlow(historyChanges.map {
        // Most recently saved progress comes first. saveHistory replaces the row with the same
        // episodeId, so each episode appears once.
        query("watch_history", "updatedAt DESC") {
            WatchHistoryEntity(
                str("episodeId")!!, int("episodeNumber"), str("episodeTitle")!!, str("thumbnailUrl"), str("seasonTitle"),
                str("animeSlug")!!, str("animeTitle")!!, str("animePosterUrl"), int("stoppedAt"), int("duration"),
                int("progressPercent"), long("updatedAt"),
            )
        }
    }.flowOn(Dispatchers.IO))

    /**
     * Both counters are bumped after the transaction, so any open favourites or history flow
     * queries again and emits an empty list.
     */
    fun clearAll() {
        write { delete("anime", null, null); delete("bookmarks", null, null); delete("watch_history", null, null) }
        bookmarkChanges.update { it + 1 }
        historyChanges.update { it + 1 }
    }

    /**
     * CONFLICT_REPLACE removes a row with the same primary key before inserting, so saving an
     * existing slug or episodeId overwrites that row instead of failing.
     */
    private fun SQLiteDatabase.replace(table: String, values: ContentValues) =
        insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)

    private fun SQLiteDatabase.putBookmark(e: BookmarkEntity) = replace("bookmarks", ContentValues().apply {
        put("slug", e.slug); put("title", e.title); put("posterUrl", e.posterUrl); put("type", e.type)
        put("rating", e.rating); put("createdAt", e.createdAt)
    })

    private fun SQLiteDatabase.putHistory(e: WatchHistoryEntity) = replace("watch_history", ContentValues().apply {
        put("episodeId", e.episodeId); put("episodeNumber", e.episodeNumber); put("episodeTitle", e.episodeTitle)
        put("thumbnailUrl", e.thumbnailUrl); put("seasonTitle", e.seasonTitle); put("animeSlug", e.animeSlug)
        put("animeTitle", e.animeTitle); put("animePosterUrl", e.animePosterUrl); put("stoppedAt", e.stoppedAt)
        put("duration", e.duration); put("progressPercent", e.progressPercent); put("updatedAt", e.updatedAt)
    })

    /**
     * Without setTransactionSuccessful, endTransaction rolls back. An exception in block therefore
     * undoes its partial writes and still reaches the caller.
     */
    private fun write(block: SQLiteDatabase.() -> Unit) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.block()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * SQLite sorts NULL lowest, so anime with no year come last in this DESC order.
     */
    private fun animeRows(where: String?, args: Array<String>?) = query("anime", "year DESC", where, args) {
        // year is checked with isNull because getInt cannot give null. The other non-null fields
        // use !! and throw on a NULL column.
        AnimeEntity(
            str("slug")!!, str("id")!!, str("title")!!, str("originalTitle"), str("englishTitle"), str("synopsis"),
            str("posterUrl"), str("bannerUrl"), str("type")!!, str("status"),
            if (isNull(getColumnIndexOrThrow("year"))) null else int("year"), double("rating"), int("ratingCount"),
            str("genresJson")!!, int("isTrending") == 1, long("cachedAt"),
        )
    }

    /**
     * Each matching row is read through row with the cursor as receiver, and use closes the cursor
     * even if row throws. args fill the ? placeholders in where, in order.
     */
    private fun <T> query(table: String, orderBy: String, where: String? = null, args: Array<String>? = null, row: Cursor.() -> T): List<T> =
        readableDatabase.query(table, null, where, args, null, null, orderBy).use { c ->
            buildList { while (c.moveToNext()) add(c.row()) }
        }

    private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))
    private fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))
    private fun Cursor.long(column: String) = getLong(getColumnIndexOrThrow(column))
    private fun Cursor.double(column: String) = getDouble(getColumnIndexOrThrow(column))

    companion object {
        private var instance: LocalStore? = null

        /** One per application. */
        @Synchronized
        fun getInstance(context: Context): LocalStore {
            val app = context.applicationContext
            // An instance built for a different application context is replaced rather than
            // reused. Callers of this @Synchronized method share one helper.
            return instance?.takeIf { it.context === app } ?: LocalStore(app).also { instance = it }
        }
    }
}
