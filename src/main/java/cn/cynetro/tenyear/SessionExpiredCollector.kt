/*
 * Turns each session-expired event into a toast and a jump to login that empties the back stack.
 * AppNav collects AuthSessionNotifier's events with this collector.
 */
package cn.cynetro.tenyear

import android.content.Context
import androidx.navigation.NavHostController
import cn.cynetro.tenyear.data.session.SessionExpiredEvent
import cn.cynetro.tenyear.util.AppToast
import kotlinx.coroutines.flow.FlowCollector

/** 登录失效：Toast 后跳登录并清空回退栈 */
private class SessionExpiredCollector(
    private val context: Context,
    private val navController: NavHostController
) : FlowCollector<SessionExpiredEvent> {
    override suspend fun emit(value: SessionExpiredEvent) {
        // A null or blank event message falls back to a fixed re-login prompt.
        AppToast.show(context, value.message?.takeIf { it.isNotBlank() } ?: "登录已失效，请重新登录")
        navController.navigate("login") { popUpTo(0) { inclusive = true } }
    }
}

internal fun sessionExpiredCollector(context: Context, navController: NavHostController): FlowCollector<SessionExpiredEvent> =
    SessionExpiredCollector(context, navController)
