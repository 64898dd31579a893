/*
 * Maps an index to its item's content type, the same lookup as ExploreGridItemTypes.
 */
package uz.meduza.anime.ui.explore

internal class ExploreItemContentTypes(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
