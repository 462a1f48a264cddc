package cn.cynetro.tenyear.ui.realname

sealed interface RealnameEvent {
    data class Toast(val message: String) : RealnameEvent
    data object Success : RealnameEvent
}
