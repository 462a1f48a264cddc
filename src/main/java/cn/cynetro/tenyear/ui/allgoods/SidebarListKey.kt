/*
 * Maps a list index to the key of the goods item at that position in items.
 */
package cn.cynetro.tenyear.ui.allgoods

import cn.cynetro.tenyear.data.model.GoodsListItem

internal class SidebarListKey(
    private val key: (GoodsListItem) -> Any,
    private val items: List<GoodsListItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
