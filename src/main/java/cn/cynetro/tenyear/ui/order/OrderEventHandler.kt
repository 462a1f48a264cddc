/*
 * Turns each OrderEvent into a UI side effect: a toast, a clipboard copy, a system share sheet,
 * opening an export file URL, or a call to one of the navigation callbacks the caller supplies.
 * handleOrderEvent dispatches on the event type. The address and report branches first resolve the
 * order id and order number from the list item. copyToClipboard and shareText do the work for the
 * copy and share events.
 */
package cn.cynetro.tenyear.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import cn.cynetro.tenyear.data.model.resolveOrderId
import cn.cynetro.tenyear.data.model.resolveOrderNo
import cn.cynetro.tenyear.ui.export.openExportFileUrl
import cn.cynetro.tenyear.util.AppToast

fun handleOrderEvent(
    event: OrderEvent,
    context: Context,
    onOpenDetail: (Int?, String?) -> Unit,
    onOpenAftersaleApply: (Int) -> Unit,
    onOpenAftersaleDetail: (Int) -> Unit,
    onOpenEditAddress: (Int?, String?, String, String, String, String, String, String) -> Unit,
    onOpenEditReport: (Int, String) -> Unit
) {
    when (event) {
        is OrderEvent.Toast -> AppToast.show(context, event.message)
        is OrderEvent.OpenDetail -> onOpenDetail(event.orderId, event.orderNo)
        is OrderEvent.CopyText -> copyToClipboard(context, event.text, "已复制订单编码")
        is OrderEvent.ShareOrder -> shareText(context, event.text)
        is OrderEvent.OpenAftersaleApply -> onOpenAftersaleApply(event.orderId)
        is OrderEvent.OpenAftersaleDetail -> onOpenAftersaleDetail(event.aftersaleId)
        is OrderEvent.OpenEditAddress -> {
            val item = event.item
            val orderIdForAddress = item.resolveOrderId()
            val orderNoForAddress = item.resolveOrderNo()
            // Only the receiver name, mobile and full address come from the item, with null fields
            // turned into empty strings. The three middle string slots are always passed empty.
            // The resolved id and number may be null and are passed on unchanged.
            onOpenEditAddress(
                orderIdForAddress,
                orderNoForAddress,
                item.receiverName.orEmpty(),
                item.receiverMobile.orEmpty(),
                "",
                "",
                "",
                item.receiverAddress.orEmpty()
            )
        }
        is OrderEvent.OpenEditReport -> {
            val item = event.item
            val orderIdForReport = item.resolveOrderId()
            val orderNoForReport = item.resolveOrderNo()
            // Both values must resolve, or the event does nothing. For example, an item whose
            // resolveOrderNo returns null opens no report screen.
            if (orderIdForReport != null && orderNoForReport != null) {
                onOpenEditReport(orderIdForReport, orderNoForReport)
            }
        }
        is OrderEvent.OpenFileUrl -> {
            openExportFileUrl(context, event.url)
        }
    }
}

/** 把 text 放进剪贴板，再提示 toast。 */
internal fun copyToClipboard(context: Context, text: String, toast: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "order" is only the clip's label; the copied content is text.
    clipboard.setPrimaryClip(ClipData.newPlainText("order", text))
    AppToast.show(context, toast)
}

/** 用系统分享面板分享一段纯文本。 */
internal fun shareText(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity Context, such as the
    // application context.
    context.startActivity(Intent.createChooser(send, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
