/*
 * Turns a list index into a content type by fetching that switch item and applying the supplied
 * function, passing null results through.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

/** 按索引取切换项并求其 contentType。 */
class TeamPerfSwitchSheetItemsContentType(
    private val contentType: (WholesaleSwitchItem) -> Any?,
    private val items: List<WholesaleSwitchItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
