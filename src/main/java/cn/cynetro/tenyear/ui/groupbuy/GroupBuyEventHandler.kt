/*
 * Turns each GroupBuyEvent into its side effect: a toast shown with the stored context, or one of
 * the two navigation callbacks, given the ids and item that the event carries.
 */
package cn.cynetro.tenyear.ui.groupbuy

import android.content.Context
import cn.cynetro.tenyear.data.model.GroupBuyGoodsItem
import cn.cynetro.tenyear.util.AppToast

class GroupBuyEventHandler(
    private val context: Context,
    private val onOpenGoodsDetail: (Int) -> Unit,
    private val onOpenReportOrder: (Int, GroupBuyGoodsItem) -> Unit,
) {
    suspend operator fun invoke(event: GroupBuyEvent) {
        when (event) {
            is GroupBuyEvent.Toast -> AppToast.show(context, event.message)
            is GroupBuyEvent.OpenGoodsDetail -> onOpenGoodsDetail(event.goodsId)
            is GroupBuyEvent.OpenReportOrder -> onOpenReportOrder(event.eventId, event.item)
        }
    }
}
