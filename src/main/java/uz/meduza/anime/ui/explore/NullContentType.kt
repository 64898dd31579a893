package uz.meduza.anime.ui.explore

object NullContentType : (Any?) -> Void? {
    /**
     * Always returns null for every item, including a null one.
     */
    override fun invoke(it: Any?): Void? {
        return null
    }
}
