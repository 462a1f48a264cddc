package cn.cynetro.tenyear.ui.data

/** One-shot events of the SalesTop screen; each Toast carries the message to show. */
sealed interface SalesTopEvent {
    data class Toast(val message: String) : SalesTopEvent
}
