package cn.cynetro.tenyear.ui.address

/**
 * Returns null for every item, so no content type is supplied.
 */
internal object AddressListNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
