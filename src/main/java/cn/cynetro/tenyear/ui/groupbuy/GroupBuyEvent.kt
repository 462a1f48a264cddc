/*
 * Defines three event kinds in a sealed hierarchy, so a when over GroupBuyEvent can cover every
 * case without an else branch.
 */
package cn.cynetro.tenyear.ui.groupbuy

import cn.cynetro.tenyear.data.model.GroupBuyGoodsItem

/**
 * 团购页面通知 UI 层的事件。
 */
sealed interface GroupBuyEvent {
    data class Toast(val message: String) : GroupBuyEvent
    data class OpenReportOrder(val eventId: Int, val item: GroupBuyGoodsItem) : GroupBuyEvent
    data class OpenGoodsDetail(val goodsId: Int) : GroupBuyEvent
}
