/*
 * Sits between a watch-history entity flow and its collector, mapping each list with toDto in
 * emit.
 */
package uz.meduza.anime.data.repository

import kotlinx.coroutines.flow.FlowCollector
import uz.meduza.anime.data.local.entities.WatchHistoryEntity
import uz.meduza.anime.data.models.WatchHistoryItemDto

class WatchHistoryDtoCollector(
    private val collector: FlowCollector<List<WatchHistoryItemDto>>
) : FlowCollector<List<WatchHistoryEntity>> {
    override suspend fun emit(value: List<WatchHistoryEntity>) {
        // An empty list is passed on as an empty list.
        collector.emit(value.map { it.toDto() })
    }
}
