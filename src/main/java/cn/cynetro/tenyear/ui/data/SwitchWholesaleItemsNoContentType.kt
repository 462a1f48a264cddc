package cn.cynetro.tenyear.ui.data

// Default content type for the switch sheet list: no item has one.
internal val switchWholesaleItemsNoContentType: (Any?) -> Any? = { null }
