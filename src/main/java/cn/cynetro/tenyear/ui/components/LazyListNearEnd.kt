package cn.cynetro.tenyear.ui.components

import androidx.compose.foundation.lazy.LazyListState

/** True once the last visible row is within three of the end; the lists load their next page then. */
internal fun LazyListState.nearEnd(): Boolean {
    val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    return last >= layoutInfo.totalItemsCount - 3
}
