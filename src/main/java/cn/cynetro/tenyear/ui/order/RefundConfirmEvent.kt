/*
 * Refund confirmation events: show a toast or open an aftersale detail.
 */
package cn.cynetro.tenyear.ui.order

sealed interface RefundConfirmEvent {
    data class Toast(val message: String) : RefundConfirmEvent
    data class OpenDetail(val aftersaleId: Int?, val aftersaleNo: String?) : RefundConfirmEvent
}
