/*
 * Turns a per-item key function into a lookup by index over a fixed list.
 */
package cn.cynetro.tenyear.ui.mine

/** 按下标取 item 再算 key。 */
internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
