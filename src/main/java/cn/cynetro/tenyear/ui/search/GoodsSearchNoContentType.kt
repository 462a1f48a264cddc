/*
 * Content-type function that returns null for every item, so all rows share a single type.
 */
package cn.cynetro.tenyear.ui.search

internal object GoodsSearchNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
