/*
 * Click callback that forwards an address's id to onEdit and ignores addresses without an id.
 */
package cn.cynetro.tenyear.ui.address

import cn.cynetro.tenyear.data.model.AddressItem

internal class AddressEditClick(
    private val item: AddressItem,
    private val onEdit: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        item.id?.let(onEdit)
    }
}
