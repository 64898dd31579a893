/*
 * Adapts a per-item key function into an index-based lookup over items.
 */
package uz.meduza.anime.ui.detail

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
