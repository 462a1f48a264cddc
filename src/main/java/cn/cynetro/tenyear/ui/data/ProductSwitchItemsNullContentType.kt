package cn.cynetro.tenyear.ui.data

/** Product-switch rows do not need custom LazyColumn content types. */
internal object ProductSwitchItemsNullContentType : (Any) -> Any? {
    /**
     * All switch rows share one null content type for reuse.
     */
    override fun invoke(item: Any) = null
}
