package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

/** Maps a LazyColumn index to the content type of the switch item at that position. */
internal class ProductSwitchItemsContentTypeAt(
    private val contentType: (WholesaleSwitchItem) -> Any?,
    private val items: List<WholesaleSwitchItem>
) : (Int) -> Any? {
    /**
     * An index outside items makes the list lookup throw IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
