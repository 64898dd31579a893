/*
 * Adapts a per-item content-type function into an index-based lookup over items.
 */
package uz.meduza.anime.ui.detail

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
