/*
 * Adapts an item-based key lambda to an index-based one over items.
 */
package cn.cynetro.tenyear.ui.address

internal class AddressListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
