package cn.cynetro.tenyear.ui.data

/** Product-stats rows do not need custom LazyColumn content types. */
internal object ProductStatsItemsNullContentType : (Any) -> Any? {
    /**
     * Null for every row keeps all rows in one content type.
     */
    override fun invoke(item: Any) = null
}
