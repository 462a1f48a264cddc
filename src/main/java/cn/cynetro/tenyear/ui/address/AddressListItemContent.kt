/*
 * Renders one row of a lazy address list as an AddressCard with remembered click callbacks.
 */
package cn.cynetro.tenyear.ui.address

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import cn.cynetro.tenyear.data.model.AddressItem

@Composable
internal fun AddressListItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<Any?>,
    state: AddressListUiState,
    onEdit: (Int) -> Unit,
    pendingDelete: MutableState<AddressItem?>
) {
    // The cast throws if the entry at index isn't an AddressItem, so items must hold only
    // addresses.
    val item = items[index] as AddressItem
    // Keying remember on item keeps the same callback objects across recompositions until the item
    // changes.
    AddressCard(
        item,
        state.deletingId == item.id,
        remember(item, onEdit) { AddressEditClick(item, onEdit) },
        remember(item) { AddressDeleteRequest(item, pendingDelete) }
    )
}
