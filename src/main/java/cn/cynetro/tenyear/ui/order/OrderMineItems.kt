/*
 * Adds one MineOrderCard per order to a lazy list. Each card's parameterless actions are bound to
 * the caller's callbacks for that specific order. Every callback receives the whole OrderListItem,
 * except copy, which receives only its orderNo.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import cn.cynetro.tenyear.data.model.OrderListItem

internal fun LazyListScope.orderMineItems(
    items: List<OrderListItem>,
    onOrderClick: (OrderListItem) -> Unit,
    onCopyOrderNo: (String?) -> Unit,
    onViewLogistics: (OrderListItem) -> Unit,
    onViewAftersale: (OrderListItem) -> Unit,
    onApplyAftersale: (OrderListItem) -> Unit,
    onEditAddress: (OrderListItem) -> Unit,
    onEditReport: (OrderListItem) -> Unit,
    onShareOrder: (OrderListItem) -> Unit,
    onDeleteOrder: (OrderListItem) -> Unit
) {
    items(
        items = items,
        key = { it.id ?: it.orderId ?: it.orderNo.hashCode() }
    ) { order ->
        MineOrderCard(
            order = order,
            onOpenDetail = { onOrderClick(order) },
            onCopyOrderNo = { onCopyOrderNo(order.orderNo) },
            onViewLogistics = { onViewLogistics(order) },
            onViewAftersale = { onViewAftersale(order) },
            onApplyAftersale = { onApplyAftersale(order) },
            onEditAddress = { onEditAddress(order) },
            onEditReport = { onEditReport(order) },
            onShareOrder = { onShareOrder(order) },
            onDeleteOrder = { onDeleteOrder(order) }
        )
    }
}
