package cn.cynetro.tenyear.ui.order

// Default per-item value for the lazy list: none.
object AftersaleNoContentType : (Any?) -> Any? {
    /**
     * Ignores its argument and always returns null, whatever item is passed.
     */
    override fun invoke(item: Any?): Any? = null
}
