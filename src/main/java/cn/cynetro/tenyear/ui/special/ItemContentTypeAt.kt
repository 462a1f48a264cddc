/*
 * Turns a per-item content-type function into a lookup by index over items.
 */
package cn.cynetro.tenyear.ui.special

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(itemIndex: Int): Any? = contentType(items[itemIndex])
}
