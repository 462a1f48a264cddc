package cn.cynetro.tenyear.ui.data

/** One-shot events of the WholesaleSummary screen; each Toast carries the message to show. */
sealed interface WholesaleSummaryEvent {
    data class Toast(val message: String) : WholesaleSummaryEvent
}
