/*
 * Turns a per-element key function into a lookup by grid index.
 */
package cn.cynetro.tenyear.ui.allgoods

class ItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])

}
