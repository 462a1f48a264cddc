/*
 * Maps a row index to its content type by applying contentType to items[index].
 */
package cn.cynetro.tenyear.ui.search

internal class GoodsSearchItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
