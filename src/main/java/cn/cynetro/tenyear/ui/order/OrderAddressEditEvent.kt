/*
 * Lists the one-off UI events that the order address edit screen can emit.
 */
package cn.cynetro.tenyear.ui.order

/** 订单地址编辑页的一次性 UI 事件。 */
sealed interface OrderAddressEditEvent {
    data class Toast(val message: String) : OrderAddressEditEvent
    data object Saved : OrderAddressEditEvent
}
