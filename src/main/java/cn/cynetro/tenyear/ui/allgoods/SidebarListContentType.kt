/*
 * Maps a list index to the content type of the goods item at that position in items.
 */
package cn.cynetro.tenyear.ui.allgoods

import cn.cynetro.tenyear.data.model.GoodsListItem

internal class SidebarListContentType(
    private val contentType: (GoodsListItem) -> Any?,
    private val items: List<GoodsListItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
