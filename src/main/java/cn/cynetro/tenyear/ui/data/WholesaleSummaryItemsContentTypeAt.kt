package cn.cynetro.tenyear.ui.data

// Maps a list index of the summary to the content type of the item at that index.
internal fun <T> wholesaleSummaryItemsContentTypeAt(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index -> contentType(items[index]) }
