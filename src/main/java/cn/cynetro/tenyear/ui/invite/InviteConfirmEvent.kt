/*
 * One-time events for the invite review screen; the only kind carries toast text.
 */
package cn.cynetro.tenyear.ui.invite

sealed interface InviteConfirmEvent {
    data class Toast(val message: String) : InviteConfirmEvent
}
