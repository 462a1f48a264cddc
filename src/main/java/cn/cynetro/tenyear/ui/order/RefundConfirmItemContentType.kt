/*
 * Adapts a per-item content type function into a lookup by index into items; an out-of-range index
 * throws.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.RefundConfirmItem

class RefundConfirmItemContentType(
    private val contentType: (RefundConfirmItem) -> Any?,
    private val items: List<RefundConfirmItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
