package cn.cynetro.tenyear.ui.settings

sealed interface ChangePasswordEvent {
    data class Toast(val message: String) : ChangePasswordEvent
    data object NeedRelogin : ChangePasswordEvent
}
