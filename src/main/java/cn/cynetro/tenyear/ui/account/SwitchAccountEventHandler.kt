/*
 * Dispatches one SwitchAccountEvent: a Toast shows its message through AppToast, and the other two
 * events call the matching callback that the screen passes in.
 */
package cn.cynetro.tenyear.ui.account

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

internal suspend fun handleSwitchAccountEvent(
    context: Context,
    onSwitchSuccess: () -> Unit,
    onNeedLogin: () -> Unit,
    event: SwitchAccountEvent,
) {
    when (event) {
        is SwitchAccountEvent.Toast -> AppToast.show(context, event.message)
        SwitchAccountEvent.SwitchSuccess -> onSwitchSuccess()
        SwitchAccountEvent.NeedLogin -> onNeedLogin()
    }
}
