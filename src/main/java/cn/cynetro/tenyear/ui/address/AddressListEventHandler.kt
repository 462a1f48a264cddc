/*
 * Shows a one-off address list event to the user, turning a Toast event into an AppToast message.
 */
package cn.cynetro.tenyear.ui.address

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

internal suspend fun showAddressListEvent(
    context: Context,
    event: AddressListEvent
) {
    when (event) {
        is AddressListEvent.Toast -> AppToast.show(context, event.message)
    }
}
