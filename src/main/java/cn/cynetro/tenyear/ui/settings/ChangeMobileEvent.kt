package cn.cynetro.tenyear.ui.settings

sealed interface ChangeMobileEvent {
    data class Toast(val message: String) : ChangeMobileEvent
    data object Success : ChangeMobileEvent
}
