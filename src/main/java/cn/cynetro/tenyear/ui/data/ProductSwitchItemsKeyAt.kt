package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

/** Maps a LazyColumn index to the key of the switch item at that position. */
internal class ProductSwitchItemsKeyAt(
    private val key: (WholesaleSwitchItem) -> Any,
    private val items: List<WholesaleSwitchItem>
) : (Int) -> Any {
    /**
     * Index must lie within items; LazyColumn requires each returned key to be unique.
     */
    override fun invoke(index: Int) = key(items[index])
}
