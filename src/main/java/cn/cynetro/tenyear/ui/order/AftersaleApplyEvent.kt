/*
 * One-shot effects from the after-sale application screen: a message or the created id.
 */
package cn.cynetro.tenyear.ui.order

// 售后申请页副作用事件。
sealed interface AftersaleApplyEvent {
    data class Toast(val message: String) : AftersaleApplyEvent
    data class Success(val aftersaleId: Int) : AftersaleApplyEvent
}
