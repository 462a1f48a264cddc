/*
 * Maps an index to a key built from both that index and items[index].
 */
package cn.cynetro.tenyear.ui.report

internal class RegionColumnKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
