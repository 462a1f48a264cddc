/*
 * Calls onLoadMore for each true value while the state given at construction reports hasMore;
 * false values and exhausted lists do nothing.
 */
package cn.cynetro.tenyear.ui.mine

import kotlinx.coroutines.flow.FlowCollector

/**
 * 接近列表底部时加载下一页；无更多数据时忽略。
 */
internal class WholesaleMemberListLoadMoreCollector(
    private val state: WholesaleMemberListUiState,
    private val onLoadMore: () -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && state.hasMore) {
            onLoadMore()
        }
    }
}
