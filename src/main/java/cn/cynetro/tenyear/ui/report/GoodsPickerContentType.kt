/*
 * Turns a per-goods content-type function into a lookup by index over items; an out-of-range index
 * throws.
 */
package cn.cynetro.tenyear.ui.report

import cn.cynetro.tenyear.data.model.GoodsListItem

internal class GoodsPickerContentType(
    private val contentType: (GoodsListItem) -> Any?,
    private val items: List<GoodsListItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
