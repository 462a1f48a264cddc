package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AftersaleListItem

// Maps a list index to the content type of the item at that position.
class AftersaleItemContentTypeProvider(
    private val contentType: (AftersaleListItem) -> Any?,
    private val items: List<AftersaleListItem>,
) : (Int) -> Any? {
    /**
     * A null content type passes through unchanged; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
