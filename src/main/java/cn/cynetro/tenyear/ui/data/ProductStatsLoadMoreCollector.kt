package cn.cynetro.tenyear.ui.data

import kotlinx.coroutines.flow.FlowCollector

/**
 * Requests the next page when the list reports it is near its end, but only
 * when another page is available.
 */
internal class ProductStatsLoadMoreCollector(
    private val state: ProductStatsUiState,
    private val onLoadMore: () -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A false value, or no further page, does nothing; every repeated true calls onLoadMore
        // again.
        if (value && state.hasMore) {
            onLoadMore()
        }
    }
}
