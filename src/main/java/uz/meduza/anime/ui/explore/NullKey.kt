package uz.meduza.anime.ui.explore

object NullKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? {
        // Always returns null, whatever item it is given.
        return null
    }
}
