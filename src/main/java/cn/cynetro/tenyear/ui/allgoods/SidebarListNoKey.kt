package cn.cynetro.tenyear.ui.allgoods

/**
 * Returns null for every item, so no key is produced.
 */
internal object SidebarListNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
