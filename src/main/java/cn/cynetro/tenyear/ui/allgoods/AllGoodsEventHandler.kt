/*
 * Dispatches each AllGoodsEvent to a UI action: a toast shows its message, a goods-detail event
 * calls onOpenGoodsDetail, and a banner link is routed by its link type and id.
 */
package cn.cynetro.tenyear.ui.allgoods

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

internal class AllGoodsEventHandler(
    private val context: Context,
    private val onOpenGoodsDetail: (Int) -> Unit,
    private val onOpenSpecial: (Int) -> Unit
) : suspend (AllGoodsEvent) -> Unit {
    override suspend fun invoke(event: AllGoodsEvent) {
        when (event) {
            is AllGoodsEvent.Toast -> AppToast.show(context, event.message)
            is AllGoodsEvent.OpenGoodsDetail -> onOpenGoodsDetail(event.goodsId)
            is AllGoodsEvent.OpenBannerLink -> when {
                // Type 1 opens goods detail and type 2 opens a special, but only for a positive
                // id; any other combination shows a fixed toast.
                event.linkType == 1 && event.linkId > 0 -> onOpenGoodsDetail(event.linkId)
                event.linkType == 2 && event.linkId > 0 -> onOpenSpecial(event.linkId)
                else -> AppToast.show(context, "暂无可跳转内容")
            }
        }
    }
}
