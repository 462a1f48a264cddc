/*
 * Turns a list index into a content type by fetching that detail item and applying the supplied
 * function, passing null results through.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleDetailItem

/** 按索引取明细项并求其 contentType。 */
class TeamPerfScreenItemsContentType(
    private val contentType: (WholesaleDetailItem) -> Any?,
    private val items: List<WholesaleDetailItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
