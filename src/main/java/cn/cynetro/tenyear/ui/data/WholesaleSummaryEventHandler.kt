/*
 * Turns each summary event into its UI effect; a Toast event shows its message through AppToast.
 */
package cn.cynetro.tenyear.ui.data

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

internal suspend fun handleWholesaleSummaryEvent(
    context: Context,
    event: WholesaleSummaryEvent,
) {
    when (event) {
        is WholesaleSummaryEvent.Toast -> AppToast.show(context, event.message)
    }
}
