package cn.cynetro.tenyear.ui.address

/**
 * Returns null for every item, so no key or content type is supplied.
 */
internal object AddressListNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
