/*
 * Dispatches one special-screen event: a toast shows its message, and a goods-detail request
 * passes the goods id to the caller's callback.
 */
package cn.cynetro.tenyear.ui.special

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

suspend fun handleSpecialEvent(
    event: SpecialEvent,
    context: Context,
    onOpenGoodsDetail: (Int) -> Unit,
) {
    when (event) {
        is SpecialEvent.Toast -> AppToast.show(context, event.message)
        is SpecialEvent.OpenGoodsDetail -> onOpenGoodsDetail(event.goodsId)
    }
}
