/*
 * Wraps a possibly null list of address items, read from key "items".
 */
package cn.cynetro.tenyear.data.model

data class AddressListData(
    val items: List<AddressItem>? = null,
)
