package uz.meduza.anime.ui.explore

/**
 * Function object that ignores its argument and always returns null.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
