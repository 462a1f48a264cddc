/*
 * Turns a list index into a stable key by fetching that detail item and applying the supplied key
 * function.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleDetailItem

/** 按索引取明细项并求其 key。 */
class TeamPerfScreenItemsKeyLookup(
    private val key: (WholesaleDetailItem) -> Any,
    private val items: List<WholesaleDetailItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
