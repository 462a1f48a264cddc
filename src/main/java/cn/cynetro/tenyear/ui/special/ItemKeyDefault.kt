package cn.cynetro.tenyear.ui.special

// Default grid item key: no explicit key for any item.
object ItemKeyDefault : (Any?) -> Any? {
    /**
     * Returning null lets the grid fall back to position-based keys.
     */
    override fun invoke(item: Any?): Any? = null
}
