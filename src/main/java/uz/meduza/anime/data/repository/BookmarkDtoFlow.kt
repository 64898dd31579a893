/*
 * Exposes a flow of bookmark entities as DTO lists and does no work until it is collected.
 */
package uz.meduza.anime.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import uz.meduza.anime.data.local.entities.BookmarkEntity
import uz.meduza.anime.data.models.BookmarkItemDto

// Maps each emitted list of bookmark entities to DTOs
class BookmarkDtoFlow(
    private val upstream: Flow<List<BookmarkEntity>>
) : Flow<List<BookmarkItemDto>> {
    /**
     * Each collect subscribes to upstream once, and it is cancelled or completes along with
     * upstream.
     */
    override suspend fun collect(collector: FlowCollector<List<BookmarkItemDto>>) {
        upstream.collect(BookmarkDtoCollector(collector))
    }
}
