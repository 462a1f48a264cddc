/*
 * Adapts a key function of index and switch item into an index-only lookup by reading the item at
 * that index from the list.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

internal class SelfRankSwitchItemKey(
    private val key: (Int, WholesaleSwitchItem) -> Any,
    private val items: List<WholesaleSwitchItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
