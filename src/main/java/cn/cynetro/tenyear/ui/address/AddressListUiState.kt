/*
 * Immutable snapshot of the address list screen, where deletingId marks the address whose delete
 * is in progress.
 */
package cn.cynetro.tenyear.ui.address

import cn.cynetro.tenyear.data.model.AddressItem

data class AddressListUiState(
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val keyword: String = "",
    val items: List<AddressItem> = emptyList(),
    val error: String? = null,
    val deletingId: Int? = null
)
