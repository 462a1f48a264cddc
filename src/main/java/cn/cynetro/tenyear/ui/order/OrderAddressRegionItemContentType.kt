/*
 * Content-type lookup for a lazy area list that returns null for each valid index.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AreaItem

internal class OrderAddressRegionItemContentType(
    private val items: List<AreaItem>,
) : (Int) -> Any? {
    // 所有选项共用同一内容类型；仍按索引取值以保留越界检查。
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
