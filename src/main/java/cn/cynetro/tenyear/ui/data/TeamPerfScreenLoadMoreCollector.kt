/*
 * Collects boolean signals for detail paging and calls onLoadMore only when true arrives while the
 * state still reports more details.
 */
package cn.cynetro.tenyear.ui.data

import kotlinx.coroutines.flow.FlowCollector

/**
 * 聚合明细分页：收到 true 且仍有更多明细时触发 [onLoadMore]。
 */
internal class TeamPerfScreenLoadMoreCollector(
    private val state: TeamPerfUiState,
    private val onLoadMore: () -> Unit,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A false value or exhausted details does nothing, so repeated true signals after the last
        // page trigger no further loads.
        if (value && state.hasMoreDetails) {
            onLoadMore()
        }
    }
}
