/*
 * Turns after-sale detail events into UI side effects. Toast shows its message, and CopyText puts
 * the text on the system clipboard under the label "aftersale" and then shows a confirmation
 * toast. Being a suspend function type, it can be passed directly as a flow collector.
 */
package cn.cynetro.tenyear.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import cn.cynetro.tenyear.util.AppToast

internal class AftersaleDetailEventHandler(
    private val context: Context,
) : suspend (AftersaleDetailEvent) -> Unit {

    override suspend fun invoke(event: AftersaleDetailEvent) {
        when (event) {
            is AftersaleDetailEvent.Toast -> AppToast.show(context, event.message)
            is AftersaleDetailEvent.CopyText -> {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("aftersale", event.text))
                AppToast.show(context, "已复制")
            }
        }
    }
}
