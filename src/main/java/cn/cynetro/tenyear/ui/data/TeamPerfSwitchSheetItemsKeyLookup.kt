/*
 * Turns a list index into a stable key by fetching that switch item and applying the supplied key
 * function.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

/** 按索引取切换项并求其 key。 */
class TeamPerfSwitchSheetItemsKeyLookup(
    private val key: (WholesaleSwitchItem) -> Any,
    private val items: List<WholesaleSwitchItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
