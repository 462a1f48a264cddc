/*
 * Content type function that returns null for every item, whatever its value.
 */
package cn.cynetro.tenyear.ui.order

object RefundConfirmNoContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
