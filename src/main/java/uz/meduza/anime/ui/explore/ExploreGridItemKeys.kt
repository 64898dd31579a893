/*
 * Turns a per-item key function into a lookup by index over items.
 */
package uz.meduza.anime.ui.explore

internal class ExploreGridItemKeys(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
