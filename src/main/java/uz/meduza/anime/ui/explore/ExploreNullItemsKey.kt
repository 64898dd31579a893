/*
 * A function of one item that ignores its argument and always returns null.
 */
package uz.meduza.anime.ui.explore

object ExploreNullItemsKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
