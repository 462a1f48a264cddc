/*
 * Turns each one-shot invite confirm event into a side effect; a Toast event shows its message
 * through AppToast.
 */
package cn.cynetro.tenyear.ui.invite

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

/** Consumes one-shot invite confirm events (e.g. toasts). */
internal suspend fun handleInviteConfirmEvent(context: Context, event: InviteConfirmEvent) {
    when (event) {
        is InviteConfirmEvent.Toast -> AppToast.show(context, event.message)
    }
}
