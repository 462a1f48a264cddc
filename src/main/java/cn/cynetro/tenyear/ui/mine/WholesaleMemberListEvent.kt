/*
 * One-time events for the wholesale member list; the only kind carries toast text.
 */
package cn.cynetro.tenyear.ui.mine

sealed interface WholesaleMemberListEvent {
    data class Toast(val message: String) : WholesaleMemberListEvent
}
