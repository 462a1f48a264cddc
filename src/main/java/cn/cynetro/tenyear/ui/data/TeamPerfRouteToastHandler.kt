/*
 * Routes team performance events to the screen, showing a toast with the event's message through
 * the host context.
 */
package cn.cynetro.tenyear.ui.data

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

/**
 * 把 [TeamPerfEvent.Toast] 翻译成 [AppToast.show]（传入宿主 [context]）。
 */
class TeamPerfRouteToastHandler(private val context: Context) {

    fun handle(event: TeamPerfEvent) {
        when (event) {
            is TeamPerfEvent.Toast -> AppToast.show(context, event.message)
        }
    }
}
