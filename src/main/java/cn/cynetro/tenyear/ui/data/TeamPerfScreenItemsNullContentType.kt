/*
 * Gives every detail list item the same content type, null, whatever the item.
 */
package cn.cynetro.tenyear.ui.data

/** 明细列表项的默认 contentType：一律为 null。 */
object TeamPerfScreenItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
