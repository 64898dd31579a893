/*
 * Wraps a downstream collector and converts each list of bookmark entities with toDto before
 * passing it on.
 */
package uz.meduza.anime.data.repository

import kotlinx.coroutines.flow.FlowCollector
import uz.meduza.anime.data.local.entities.BookmarkEntity
import uz.meduza.anime.data.models.BookmarkItemDto

class BookmarkDtoCollector(
    private val collector: FlowCollector<List<BookmarkItemDto>>
) : FlowCollector<List<BookmarkEntity>> {
    override suspend fun emit(value: List<BookmarkEntity>) {
        // The list is mapped one element at a time, so an empty list is emitted as an empty list.
        collector.emit(value.map { it.toDto() })
    }
}
