/*
 * Click callback that passes its fixed, captured index to onSelect.
 */
package cn.cynetro.tenyear.ui.report

internal class RegionColumnItemClick(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
