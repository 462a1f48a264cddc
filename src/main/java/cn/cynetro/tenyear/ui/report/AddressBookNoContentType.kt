/*
 * Content-type function that returns null for every item and ignores its argument.
 */
package cn.cynetro.tenyear.ui.report

internal object AddressBookNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
