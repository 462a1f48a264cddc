/*
 * Sealed set of one-off requests from order screens, covering share, toast, copy, file and
 * navigation actions, so a when can cover every case.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.OrderListItem

sealed interface OrderEvent {
    data class ShareOrder(val text: String) : OrderEvent
    data class Toast(val message: String) : OrderEvent
    /**
     * Both identifiers are nullable, so a handler may receive either one, both or neither.
     */
    data class OpenDetail(val orderId: Int?, val orderNo: String?) : OrderEvent
    data class CopyText(val text: String) : OrderEvent
    data class OpenAftersaleApply(val orderId: Int) : OrderEvent
    data class OpenAftersaleDetail(val aftersaleId: Int) : OrderEvent
    data class OpenFileUrl(val url: String) : OrderEvent
    data class OpenEditAddress(val item: OrderListItem) : OrderEvent
    data class OpenEditReport(val item: OrderListItem) : OrderEvent
}
