package uz.meduza.anime.ui.explore

/**
 * Key function that returns null for every item, whatever it receives.
 */
object NullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
