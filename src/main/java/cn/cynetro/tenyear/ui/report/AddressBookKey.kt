/*
 * Maps a list index to the key that the key function gives for the address at that index.
 */
package cn.cynetro.tenyear.ui.report

import cn.cynetro.tenyear.data.model.AddressItem

internal class AddressBookKey(
    private val key: (AddressItem) -> Any,
    private val items: List<AddressItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
