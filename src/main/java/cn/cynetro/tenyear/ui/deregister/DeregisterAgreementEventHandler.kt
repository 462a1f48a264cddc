/*
 * Turns each emitted event into a side effect: toasts are shown, a withdrawn application calls
 * onBack, and a successful submission triggers nothing here.
 */
package cn.cynetro.tenyear.ui.deregister

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

internal suspend fun handleDeregisterAgreementEvent(
    event: DeregisterAgreementEvent,
    context: Context,
    onBack: () -> Unit
) {
    when (event) {
        is DeregisterAgreementEvent.Toast -> AppToast.show(context, event.message)
        DeregisterAgreementEvent.ApplySuccess -> Unit
        DeregisterAgreementEvent.CancelSuccess -> onBack()
    }
}
