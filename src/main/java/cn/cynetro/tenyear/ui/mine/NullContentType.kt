package cn.cynetro.tenyear.ui.mine

/** 未指定 contentType 时的默认值（返回 null）。 */
internal object NullContentType : (Any?) -> Any? {
    /**
     * Ignores its argument and always yields null.
     */
    override fun invoke(item: Any?): Any? = null
}
