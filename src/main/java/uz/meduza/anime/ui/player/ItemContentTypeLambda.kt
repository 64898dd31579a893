/*
 * Turns a per-item content-type function into a lookup by index in the given list.
 */
package uz.meduza.anime.ui.player

class ItemContentTypeLambda(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) :
    Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType( items[index])
  }
}
