/*
 * Exposes a flow of watch-history entities as DTO lists, and the conversion happens only while it
 * is collected.
 */
package uz.meduza.anime.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import uz.meduza.anime.data.local.entities.WatchHistoryEntity
import uz.meduza.anime.data.models.WatchHistoryItemDto

class WatchHistoryDtoFlow(
    private val upstream: Flow<List<WatchHistoryEntity>>
) : Flow<List<WatchHistoryItemDto>> {
    /**
     * Each collect call starts its own collection of upstream through a new
     * WatchHistoryDtoCollector.
     */
    override suspend fun collect(collector: FlowCollector<List<WatchHistoryItemDto>>) {
        upstream.collect(WatchHistoryDtoCollector(collector))
    }
}
