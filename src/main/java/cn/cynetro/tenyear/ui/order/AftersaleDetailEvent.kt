/*
 * One-time after-sale detail events: show a toast, or copy the given text.
 */
package cn.cynetro.tenyear.ui.order

/** 售后详情页的一次性 UI 事件。 */
sealed interface AftersaleDetailEvent {
    data class Toast(val message: String) : AftersaleDetailEvent
    data class CopyText(val text: String) : AftersaleDetailEvent
}
