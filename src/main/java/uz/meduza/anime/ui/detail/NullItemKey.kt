/*
 * A key function that returns null for every item passed to it.
 */
package uz.meduza.anime.ui.detail

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
