package uz.meduza.anime.ui.explore

class ItemContentTypeAt(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Maps an index to contentType(items[index]). An index out of range throws.
        return contentType(items[index])
    }
}
