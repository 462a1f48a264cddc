/*
 * Calls onLoadMoreDetails only for a true emission while details are expanded and more remain;
 * other emissions are ignored.
 */
package cn.cynetro.tenyear.ui.data

import kotlinx.coroutines.flow.FlowCollector

internal class WholesaleDetailsLoadCollector(
    private val state: WholesaleSummaryUiState,
    private val onLoadMoreDetails: () -> Unit,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && state.detailsExpanded && state.hasMoreDetails) {
            onLoadMoreDetails()
        }
    }
}
