/*
 * One-off signals from the address editor: a toast message, or saved.
 */
package cn.cynetro.tenyear.ui.address

sealed interface AddressEditEvent {
    data class Toast(val message: String) : AddressEditEvent
    data object Saved : AddressEditEvent
}
