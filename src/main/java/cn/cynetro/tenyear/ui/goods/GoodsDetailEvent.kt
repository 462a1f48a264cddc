package cn.cynetro.tenyear.ui.goods

/**
 * One-off events from GoodsDetailViewModel; handleGoodsDetailEvent shows them.
 */
sealed interface GoodsDetailEvent {
    data class Toast(val message: String) : GoodsDetailEvent
}
