/*
 * Defines the one-shot events the order detail view model emits. Each event carries the text or id
 * its handler needs, while Deleted carries nothing.
 */
package cn.cynetro.tenyear.ui.order

/** 订单详情页的一次性 UI 事件。 */
sealed interface OrderDetailEvent {
    data class Toast(val message: String) : OrderDetailEvent
    data class CopyText(val text: String) : OrderDetailEvent
    data class ShareOrder(val text: String) : OrderDetailEvent
    data class NavigateApplyAftersale(val orderId: Int) : OrderDetailEvent
    data class NavigateAftersaleDetail(val aftersaleId: Int) : OrderDetailEvent
    data object Deleted : OrderDetailEvent
}
