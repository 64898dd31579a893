/*
 * Binds a sort key to setSort as a no-argument handler.
 */
package uz.meduza.anime.ui.explore

internal class SetSortAction(
    private val viewModel: ExploreViewModel,
    private val key: String
) : () -> Unit {
    override fun invoke() {
        viewModel.setSort(key)
    }
}
