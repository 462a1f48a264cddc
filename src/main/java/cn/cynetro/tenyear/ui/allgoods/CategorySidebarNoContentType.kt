package cn.cynetro.tenyear.ui.allgoods

/**
 * Returns null for every item, so no content type is produced.
 */
internal object CategorySidebarNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
