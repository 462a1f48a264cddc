/*
 * Gives every switch sheet item the same content type, null, whatever the item.
 */
package cn.cynetro.tenyear.ui.data

/** 切换面板列表项的默认 contentType：一律为 null。 */
object TeamPerfSwitchSheetItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
