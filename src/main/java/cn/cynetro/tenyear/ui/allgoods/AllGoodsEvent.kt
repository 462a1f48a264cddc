/*
 * Sealed event cases, so a `when` over them can be exhaustive: toast text, goods id, or banner
 * link type with id.
 */
package cn.cynetro.tenyear.ui.allgoods

sealed interface AllGoodsEvent {
    data class Toast(
        val message: String,
    ) : AllGoodsEvent

    data class OpenGoodsDetail(
        val goodsId: Int,
    ) : AllGoodsEvent

    data class OpenBannerLink(
        val linkType: Int,
        val linkId: Int,
    ) : AllGoodsEvent
}
