/*
 * Shows each one-shot list event through AppToast using the held context. The when has only the
 * Toast branch, which displays the event's message.
 */
package cn.cynetro.tenyear.ui.mine

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

/** 展示一次性事件 Toast。 */
internal class WholesaleMemberListToastCollector(
    private val context: Context
) : suspend (WholesaleMemberListEvent) -> Unit {
    override suspend fun invoke(event: WholesaleMemberListEvent) {
        when (event) {
            is WholesaleMemberListEvent.Toast -> AppToast.show(context, event.message)
        }
    }
}
