/*
 * Maps an InviteFriendsEvent to its screen effect: a Toast event shows its message via AppToast.
 */
package cn.cynetro.tenyear.ui.invite

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

internal fun handleInviteFriendsEvent(context: Context, event: InviteFriendsEvent) {
    when (event) {
        is InviteFriendsEvent.Toast -> AppToast.show(context, event.message)
    }
}
