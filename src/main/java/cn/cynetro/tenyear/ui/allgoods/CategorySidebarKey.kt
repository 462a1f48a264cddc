/*
 * Maps a list index to a key by calling key on the category at items[index].
 */
package cn.cynetro.tenyear.ui.allgoods

import cn.cynetro.tenyear.data.model.GoodsCategoryItem

internal class CategorySidebarKey(
    private val key: (GoodsCategoryItem) -> Any,
    private val items: List<GoodsCategoryItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
