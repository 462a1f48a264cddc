/*
 * Sealed set of one-off events: showing a toast message, or opening goods detail by its integer
 * id.
 */
package cn.cynetro.tenyear.ui.special

sealed interface SpecialEvent {
    data class Toast(val message: String) : SpecialEvent
    data class OpenGoodsDetail(val goodsId: Int) : SpecialEvent
}
