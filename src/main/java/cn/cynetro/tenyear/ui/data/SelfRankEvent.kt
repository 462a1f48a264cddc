package cn.cynetro.tenyear.ui.data

/** One-shot events of the SelfRank screen; each Toast carries the message to show. */
sealed interface SelfRankEvent {
    data class Toast(val message: String) : SelfRankEvent
}
