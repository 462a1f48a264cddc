/*
 * Turns each order detail event into a toast, a clipboard copy, a share, or a call to one of the
 * navigation callbacks the caller passes in. The copy and share helpers wrap shared utilities, and
 * copying always shows the fixed confirmation text.
 */
package cn.cynetro.tenyear.ui.order

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

/** 将 [OrderDetailEvent] 分发为提示、复制、分享或页面跳转。 */
fun handleOrderDetailEvent(
    event: OrderDetailEvent,
    context: Context,
    onApplyAftersale: (Int) -> Unit,
    onOpenAftersaleDetail: (Int) -> Unit,
    onDeleted: () -> Unit,
) {
    // The when covers a sealed interface, so a new event subtype will not compile until it gets a
    // branch here.
    when (event) {
        is OrderDetailEvent.Toast -> AppToast.show(context, event.message)
        is OrderDetailEvent.CopyText -> copyDetailToClipboard(context, event.text)
        is OrderDetailEvent.ShareOrder -> shareDetailText(context, event.text)
        is OrderDetailEvent.NavigateApplyAftersale -> onApplyAftersale(event.orderId)
        is OrderDetailEvent.NavigateAftersaleDetail -> onOpenAftersaleDetail(event.aftersaleId)
        OrderDetailEvent.Deleted -> onDeleted()
    }
}

/** 复制详情页上的一个值（订单编码、快递单号等）。 */
internal fun copyDetailToClipboard(context: Context, text: String) = copyToClipboard(context, text, "已复制")

/** 分享订单详情文本。 */
internal fun shareDetailText(context: Context, text: String) = shareText(context, text)
