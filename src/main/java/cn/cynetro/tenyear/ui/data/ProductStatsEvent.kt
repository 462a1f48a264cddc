package cn.cynetro.tenyear.ui.data

/** One-shot events of the ProductStats screen; each Toast carries the message to show. */
sealed interface ProductStatsEvent {
    data class Toast(val message: String) : ProductStatsEvent
}
