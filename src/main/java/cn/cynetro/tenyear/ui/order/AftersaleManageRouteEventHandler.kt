/*
 * Turns each after-sale screen event into one effect: a toast, navigation to details through the
 * callback, or opening a file URL.
 */
package cn.cynetro.tenyear.ui.order

import android.content.Context

import cn.cynetro.tenyear.ui.export.openExportFileUrl
import cn.cynetro.tenyear.util.AppToast

internal class AftersaleManageRouteEventHandler(
    private val context: Context,
    private val onOpenDetail: (Int?, String?) -> Unit,
) {
    operator fun invoke(event: AftersaleManageEvent) {
        // Both detail values go to the callback unchanged, and it accepts null for either.
        when (event) {
            is AftersaleManageEvent.Toast -> AppToast.show(context, event.message)
            is AftersaleManageEvent.OpenDetail -> onOpenDetail(event.aftersaleId, event.aftersaleNo)
            is AftersaleManageEvent.OpenFileUrl -> openExportFileUrl(context, event.url)
        }
    }
}
