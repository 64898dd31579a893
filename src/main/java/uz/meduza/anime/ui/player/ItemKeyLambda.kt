/*
 * Turns a per-item key function into a lookup by index in the list.
 */
package uz.meduza.anime.ui.player

class ItemKeyLambda(private val key: Function1<Any?, Any>, private val items: List<Any?>) :
    Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key( items[index])
  }
}
