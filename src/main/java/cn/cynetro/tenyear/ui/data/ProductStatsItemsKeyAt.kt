package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleProductStatItem

/** Maps a LazyColumn index to the key of the product stat at that position. */
internal class ProductStatsItemsKeyAt(
    private val key: (WholesaleProductStatItem) -> Any,
    private val items: List<WholesaleProductStatItem>
) : (Int) -> Any {
    /**
     * Index must lie within items; LazyColumn requires each returned key to be unique.
     */
    override fun invoke(index: Int) = key(items[index])
}
