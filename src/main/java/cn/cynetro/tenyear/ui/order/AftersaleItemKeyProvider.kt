package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AftersaleListItem

// Maps a list index to the key of the item at that position.
class AftersaleItemKeyProvider(
    private val key: (AftersaleListItem) -> Any,
    private val items: List<AftersaleListItem>,
) : (Int) -> Any {
    /**
     * Index must be within items; out of range throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
