/*
 * Click callback that stores its address in a shared pending-delete state instead of deleting it.
 */
package cn.cynetro.tenyear.ui.address

import androidx.compose.runtime.MutableState

import cn.cynetro.tenyear.data.model.AddressItem

internal class AddressDeleteRequest(
    private val item: AddressItem,
    private val pendingDelete: MutableState<AddressItem?>
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = item
    }
}
