/*
 * Binds a goods item to a callback as a no-argument action that calls onReportOrder with that
 * item.
 */
package cn.cynetro.tenyear.ui.allgoods

import cn.cynetro.tenyear.data.model.GoodsListItem

private class TabGridReportOrderAction(
    private val onReportOrder: (GoodsListItem) -> Unit,
    private val item: GoodsListItem
) : () -> Unit {
    override fun invoke() {
        onReportOrder(item)
    }
}
