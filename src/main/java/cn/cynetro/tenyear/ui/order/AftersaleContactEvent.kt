/*
 * One-off contact-screen events: dial a mobile number or show a toast message.
 */
package cn.cynetro.tenyear.ui.order

sealed interface AftersaleContactEvent {
    data class Dial(val mobile: String) : AftersaleContactEvent
    data class Toast(val message: String) : AftersaleContactEvent
}
