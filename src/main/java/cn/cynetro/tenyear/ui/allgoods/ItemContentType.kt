/*
 * Turns a per-element content-type function into a lookup by grid index.
 */
package cn.cynetro.tenyear.ui.allgoods

class ItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}
