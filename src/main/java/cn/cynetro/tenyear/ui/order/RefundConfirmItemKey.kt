/*
 * Maps an index to the key of that item through the given function; out-of-range indices throw.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.RefundConfirmItem

class RefundConfirmItemKey(
    private val key: (RefundConfirmItem) -> Any,
    private val items: List<RefundConfirmItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
