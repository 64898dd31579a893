/*
 * Binds a filter key to setFilter as a no-argument handler.
 */
package uz.meduza.anime.ui.explore

internal class SetFilterAction(
    private val viewModel: ExploreViewModel,
    private val key: String
) : () -> Unit {
    override fun invoke() {
        viewModel.setFilter(key)
    }
}
