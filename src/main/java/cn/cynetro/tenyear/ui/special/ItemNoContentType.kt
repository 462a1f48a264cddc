package cn.cynetro.tenyear.ui.special

// Default grid item content type: none for any item.
object ItemNoContentType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
