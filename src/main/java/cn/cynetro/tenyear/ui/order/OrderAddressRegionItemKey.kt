/*
 * Lazy-list key lookup that resolves an index to its AreaItem and hands both to the supplied key
 * function.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AreaItem

internal class OrderAddressRegionItemKey(
    private val key: (Int, AreaItem) -> Any,
    private val items: List<AreaItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
