/*
 * Turns each refund confirmation event into its effect: a toast, or a call to the detail callback.
 */
package cn.cynetro.tenyear.ui.order

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

internal class RefundConfirmEventHandler(
    private val context: Context,
    private val onOpenDetail: (Int?, String?) -> Unit
) {
    suspend operator fun invoke(event: RefundConfirmEvent) {
        // Id and number are forwarded unchanged, nulls included.
        when (event) {
            is RefundConfirmEvent.Toast -> AppToast.show(context, event.message)
            is RefundConfirmEvent.OpenDetail -> onOpenDetail(event.aftersaleId, event.aftersaleNo)
        }
    }
}
