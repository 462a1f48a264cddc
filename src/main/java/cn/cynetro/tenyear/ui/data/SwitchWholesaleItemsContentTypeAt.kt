package cn.cynetro.tenyear.ui.data

// Maps a list index of the switch sheet to the content type of the item at that index.
internal fun <T> switchWholesaleItemsContentTypeAt(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index -> contentType(items[index]) }
