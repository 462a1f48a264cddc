/*
 * Adapts an item-based contentType lambda to the index-based form over items.
 */
package cn.cynetro.tenyear.ui.address

internal class AddressListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
