/*
 * Click callback that passes its fixed row index to onSelect.
 */
package cn.cynetro.tenyear.ui.order

internal class OrderAddressRegionItemClick(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
