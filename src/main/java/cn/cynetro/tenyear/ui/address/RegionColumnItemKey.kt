/*
 * Wraps a key function over items so it can be looked up by index, passing each index along with
 * its item.
 */
package cn.cynetro.tenyear.ui.address

import cn.cynetro.tenyear.data.model.AreaItem

private class RegionColumnItemKey(
    private val items: List<AreaItem>,
    private val key: (index: Int, item: AreaItem) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
