/*
 * Turns a per-address content-type function into a lookup by index over items; an out-of-range
 * index throws.
 */
package cn.cynetro.tenyear.ui.report

import cn.cynetro.tenyear.data.model.AddressItem

internal class AddressBookContentType(
    private val contentType: (AddressItem) -> Any?,
    private val items: List<AddressItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
