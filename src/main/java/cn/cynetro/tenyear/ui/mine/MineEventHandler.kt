/*
 * Shows a toast for Toast events and ignores every other MineEvent.
 */
package cn.cynetro.tenyear.ui.mine

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

internal fun handleMineEvent(context: Context, event: MineEvent) {
    if (event is MineEvent.Toast) AppToast.show(context, event.message)
}
