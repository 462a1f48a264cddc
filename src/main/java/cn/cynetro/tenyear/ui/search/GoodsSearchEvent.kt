/*
 * One-off search events: open detail by goods id, open an item's report order, or show a toast.
 */
package cn.cynetro.tenyear.ui.search

import cn.cynetro.tenyear.data.model.GoodsListItem

sealed interface GoodsSearchEvent {
    data class OpenGoodsDetail(val goodsId: Int) : GoodsSearchEvent
    data class OpenReportOrder(val item: GoodsListItem) : GoodsSearchEvent
    data class Toast(val message: String) : GoodsSearchEvent
}
