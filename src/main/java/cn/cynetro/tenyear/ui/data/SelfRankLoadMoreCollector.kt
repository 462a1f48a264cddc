/*
 * Collects a Boolean flow and calls onLoadMore on each true value, but only while the state
 * reports more data.
 */
package cn.cynetro.tenyear.ui.data

import kotlinx.coroutines.flow.FlowCollector

internal class SelfRankLoadMoreCollector(
    private val state: SelfRankUiState,
    private val onLoadMore: () -> Unit,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && state.hasMore) onLoadMore()
    }
}
