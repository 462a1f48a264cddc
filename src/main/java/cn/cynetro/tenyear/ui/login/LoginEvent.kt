/*
 * One-time login screen events: a toast message, or notice that login succeeded.
 */
package cn.cynetro.tenyear.ui.login

/** 登录页一次性事件 */
sealed interface LoginEvent {
    data class Toast(val message: String) : LoginEvent
    data object LoginSuccess : LoginEvent
}
