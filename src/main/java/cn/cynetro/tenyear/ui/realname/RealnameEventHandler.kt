/*
 * Maps real-name events to UI effects: a toast shows its message, and success does nothing here.
 */
package cn.cynetro.tenyear.ui.realname

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

internal fun handleRealnameEvent(
    context: Context,
    event: RealnameEvent,
) {
    when (event) {
        is RealnameEvent.Toast -> AppToast.show(context, event.message)
        RealnameEvent.Success -> Unit
    }
}
