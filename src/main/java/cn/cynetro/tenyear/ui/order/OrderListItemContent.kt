/*
 * Keeps one list of orders and ten per-order action callbacks, and when called with a lazy-list
 * index it draws that order's MineOrderCard, with every card action bound to that same order.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.cynetro.tenyear.data.model.OrderListItem

class OrderListItemContent(
    private val items: List<OrderListItem>,
    private val onOrderClick: (OrderListItem) -> Unit,
    private val onCopyOrderNo: (OrderListItem) -> Unit,
    private val onViewLogistics: (OrderListItem) -> Unit,
    private val onViewAftersale: (OrderListItem) -> Unit,
    private val onApplyAftersale: (OrderListItem) -> Unit,
    private val onEditAddress: (OrderListItem) -> Unit,
    private val onEditReport: (OrderListItem) -> Unit,
    private val onShareOrder: (OrderListItem) -> Unit,
    private val onDeleteOrder: (OrderListItem) -> Unit
) {
    /**
     * Because this is an operator invoke, callers write content(scope, index) from within a lazy
     * list item block.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list access throws IndexOutOfBoundsException.
        val item = items[index]
        // Each lambda captures this item, so every card action passes the order this card shows.
        MineOrderCard(
            order = item,
            onOpenDetail = { onOrderClick(item) },
            onCopyOrderNo = { onCopyOrderNo(item) },
            onViewLogistics = { onViewLogistics(item) },
            onViewAftersale = { onViewAftersale(item) },
            onApplyAftersale = { onApplyAftersale(item) },
            onEditAddress = { onEditAddress(item) },
            onEditReport = { onEditReport(item) },
            onShareOrder = { onShareOrder(item) },
            onDeleteOrder = { onDeleteOrder(item) }
        )
    }
}
