/*
 * Turns each GoodsSearchEvent into its effect: a toast shown through AppToast, or a call to one of
 * the two navigation callbacks the caller passes in.
 */
package cn.cynetro.tenyear.ui.search

import android.content.Context

import cn.cynetro.tenyear.data.model.GoodsListItem
import cn.cynetro.tenyear.util.AppToast

class GoodsSearchEventHandler(
    private val context: Context,
    private val onOpenGoodsDetail: (Int) -> Unit,
    private val onOpenReportOrder: (GoodsListItem) -> Unit,
) : suspend (GoodsSearchEvent) -> Unit {
    /**
     * Because the class is a suspend function type, an instance can be passed directly wherever a
     * suspending event collector is expected.
     */
    override suspend fun invoke(event: GoodsSearchEvent) {
        when (event) {
            is GoodsSearchEvent.Toast -> AppToast.show(context, event.message)
            is GoodsSearchEvent.OpenGoodsDetail -> onOpenGoodsDetail(event.goodsId)
            is GoodsSearchEvent.OpenReportOrder -> onOpenReportOrder(event.item)
        }
    }
}
