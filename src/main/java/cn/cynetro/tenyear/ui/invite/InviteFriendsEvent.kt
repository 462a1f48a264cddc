/*
 * One-time events for the invite friends screen; the only kind carries toast text.
 */
package cn.cynetro.tenyear.ui.invite

sealed interface InviteFriendsEvent {
    data class Toast(val message: String) : InviteFriendsEvent
}
