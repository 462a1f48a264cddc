package cn.cynetro.tenyear.ui.data

// Maps a list index of the summary to the key of the item at that index.
internal fun <T> wholesaleSummaryItemsKeyAt(key: (T) -> Any, items: List<T>): (Int) -> Any =
    { index -> key(items[index]) }
