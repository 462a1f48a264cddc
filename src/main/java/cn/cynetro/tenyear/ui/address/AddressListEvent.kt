/*
 * One-off signals from the address list, here a toast message.
 */
package cn.cynetro.tenyear.ui.address

sealed interface AddressListEvent {
    data class Toast(val message: String) : AddressListEvent
}
