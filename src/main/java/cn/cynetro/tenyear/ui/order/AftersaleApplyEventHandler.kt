/*
 * Consumes one after-sale application event: Toast shows its message through AppToast, and Success
 * passes the new after-sale id to onSuccess.
 */
package cn.cynetro.tenyear.ui.order

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

// 统一消费售后申请页副作用事件。
suspend fun handleAftersaleApplyEvent(
    context: Context,
    onSuccess: (Int) -> Unit,
    event: AftersaleApplyEvent
) {
    when (event) {
        is AftersaleApplyEvent.Toast -> AppToast.show(context, event.message)
        is AftersaleApplyEvent.Success -> onSuccess(event.aftersaleId)
    }
}
