package cn.cynetro.tenyear.ui.settings

sealed interface SettingsEvent {
    data class Toast(val message: String) : SettingsEvent
    data object LoggedOut : SettingsEvent
}
