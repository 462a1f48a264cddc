package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleProductStatItem

/** Maps a LazyColumn index to the content type of the product stat at that position. */
internal class ProductStatsItemsContentTypeAt(
    private val contentType: (WholesaleProductStatItem) -> Any?,
    private val items: List<WholesaleProductStatItem>
) : (Int) -> Any? {
    /**
     * An index outside items makes the list lookup throw IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
