/*
 * One-time events for the mine tab; the only kind carries toast text.
 */
package cn.cynetro.tenyear.ui.mine

sealed interface MineEvent {
    data class Toast(val message: String) : MineEvent
}
