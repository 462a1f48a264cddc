/*
 * Adapts a per-item content-type function into a lookup by index, which may return null.
 */
package cn.cynetro.tenyear.ui.groupbuy

private class GroupBuyItemTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
