/*
 * Routes a change-mobile event: a Toast event shows its message through AppToast, and Success
 * calls the caller's onSuccess callback.
 */
package cn.cynetro.tenyear.ui.settings

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

internal suspend fun handleChangeMobileEvent(
    event: ChangeMobileEvent,
    context: Context,
    onSuccess: () -> Unit
) {
    when (event) {
        is ChangeMobileEvent.Toast -> AppToast.show(context, event.message)
        ChangeMobileEvent.Success -> onSuccess()
    }
}
