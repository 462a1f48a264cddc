package cn.cynetro.tenyear.ui.data

// Default content type for the summary list: no item has one.
internal val wholesaleSummaryItemsNoContentType: (Any?) -> Any? = { null }
