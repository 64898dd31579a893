package uz.meduza.anime.ui.explore

class ItemKeyAt(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Maps an index to key(items[index]). An index out of range throws.
        return key(items[index])
    }
}
