package cn.cynetro.tenyear.ui.data

/** One-shot events of the TeamPerf screen; each Toast carries the message to show. */
sealed interface TeamPerfEvent {
    data class Toast(val message: String) : TeamPerfEvent
}
