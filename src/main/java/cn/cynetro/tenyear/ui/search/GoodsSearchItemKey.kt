/*
 * Maps a row index to its lazy-list key by applying key to items[index].
 */
package cn.cynetro.tenyear.ui.search

internal class GoodsSearchItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
