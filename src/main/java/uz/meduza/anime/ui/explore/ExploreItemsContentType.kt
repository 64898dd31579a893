/*
 * Turns a per-item contentType function into an index-based lookup over items.
 */
package uz.meduza.anime.ui.explore

class ExploreItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
