/*
 * Turns a per-item key function into a lookup by index.
 */
package cn.cynetro.tenyear.ui.special

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(itemIndex: Int): Any? = key(items[itemIndex])
}
