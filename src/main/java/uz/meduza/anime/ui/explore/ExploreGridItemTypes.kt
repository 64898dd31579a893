/*
 * Maps an index to the content type that the given function assigns to that item.
 */
package uz.meduza.anime.ui.explore

internal class ExploreGridItemTypes(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
