/*
 * Shows a SalesTopEvent's Toast message through AppToast in this Context.
 */
package cn.cynetro.tenyear.ui.data

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

internal fun Context.showSalesTopToast(event: SalesTopEvent) {
    when (event) {
        is SalesTopEvent.Toast -> AppToast.show(this, event.message)
    }
}
