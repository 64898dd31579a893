/*
 * Key function that returns null for any item, so no item gets a key.
 */
package uz.meduza.anime.ui.player

object DefaultItemKey : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
