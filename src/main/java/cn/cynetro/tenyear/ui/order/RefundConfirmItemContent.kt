/*
 * Renders one refund confirmation row by index, wiring its card to the click, approve and reject
 * callbacks and to the shared submitting state.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.cynetro.tenyear.data.model.RefundConfirmItem

class RefundConfirmItemContent(
    private val items: List<RefundConfirmItem>,
    private val state: RefundConfirmUiState,
    private val onItemClick: (RefundConfirmItem) -> Unit,
    private val onApprove: (RefundConfirmItem) -> Unit,
    private val onReject: (RefundConfirmItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val item = items[index]
        // Only cards whose resolved id equals state.submittingId are marked as submitting.
        val isSubmitting = state.submittingId == item.resolvedId()
        RefundConfirmCard(
            item = item,
            isSubmitting = isSubmitting,
            onClick = { onItemClick(item) },
            onApprove = { onApprove(item) },
            onReject = { onReject(item) }
        )
    }
}
