/*
 * Turns address-edit events into UI effects: a Toast event shows its message through AppToast, and
 * Saved calls onSaved.
 */
package cn.cynetro.tenyear.ui.address

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

internal class AddressEditEventHandler(
    private val context: Context,
    private val onSaved: () -> Unit,
) {
    suspend operator fun invoke(event: AddressEditEvent) {
        when (event) {
            is AddressEditEvent.Toast -> AppToast.show(context, event.message)
            AddressEditEvent.Saved -> onSaved()
        }
    }
}
