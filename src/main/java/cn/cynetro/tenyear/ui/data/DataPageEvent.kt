/*
 * Events the data page emits: a menu selection or a toast message.
 */
package cn.cynetro.tenyear.ui.data

sealed interface DataPageEvent {
    data class MenuClick(val key: DataMenuKey) : DataPageEvent
    data class Toast(val message: String) : DataPageEvent
}
