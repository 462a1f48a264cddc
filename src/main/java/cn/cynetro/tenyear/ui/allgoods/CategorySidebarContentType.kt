/*
 * Maps a list index to a content type by calling contentType on the category at items[index].
 */
package cn.cynetro.tenyear.ui.allgoods

import cn.cynetro.tenyear.data.model.GoodsCategoryItem

internal class CategorySidebarContentType(
    private val contentType: (GoodsCategoryItem) -> Any?,
    private val items: List<GoodsCategoryItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
