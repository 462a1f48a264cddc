package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

/** Passes the item to the selection callback, then dismisses the sheet. */
internal class ProductSwitchWholesaleSelectAction(
    private val onSelect: (WholesaleSwitchItem) -> Unit,
    private val item: WholesaleSwitchItem,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // onSelect runs before onDismiss; if onSelect throws, the sheet is not dismissed.
        onSelect(item)
        onDismiss()
    }
}
