/*
 * These are the outcomes the switch-account screen reacts to: a toast, a finished switch, or a
 * needed login.
 */
package cn.cynetro.tenyear.ui.account

sealed interface SwitchAccountEvent {
    data class Toast(val message: String) : SwitchAccountEvent
    data object SwitchSuccess : SwitchAccountEvent
    data object NeedLogin : SwitchAccountEvent
}
