/*
 * Immutable state for the after-sale application screen; reasonDisplay merges the selected reason
 * and its optional detail into one label.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AftersaleReasonDetailOption
import cn.cynetro.tenyear.data.model.AftersaleReasonOption
import cn.cynetro.tenyear.data.model.AftersaleTypeOptions
import cn.cynetro.tenyear.data.model.OrderDetailData

/**
 * Defaults describe a fresh screen: no order loaded, nothing selected, quantity 1 and no picker
 * sheet open.
 */
data class AftersaleApplyUiState(
    val orderId: Int = 0,
    val order: OrderDetailData? = null,
    val selectedType: AftersaleTypeOptions.Option? = null,
    val selectedReason: AftersaleReasonOption? = null,
    val selectedReasonDetail: AftersaleReasonDetailOption? = null,
    val reasonOptions: List<AftersaleReasonOption> = emptyList(),
    val reasonLoading: Boolean = false,
    val qty: Int = 1,
    val evidenceText: String = "",
    val loading: Boolean = false,
    val submitting: Boolean = false,
    val errorMessage: String? = null,
    val showTypeSheet: Boolean = false,
    val showReasonSheet: Boolean = false,
    val showReasonDetailSheet: Boolean = false,
) {
    fun reasonDisplay(): String? {
        // Returns null when no reason is selected or its label is null or blank, whatever the
        // detail holds.
        val reason = selectedReason ?: return null
        val reasonLabel = reason.displayLabel()
            ?.takeIf { it.isNotBlank() }
            ?: return null
        val detailLabel = selectedReasonDetail?.displayLabel()
            ?.takeIf { it.isNotBlank() }
        if (detailLabel.isNullOrBlank()) return reasonLabel
        // Example: reason "A" with detail "B" gives "A / B"; a detail of "A" or a blank one gives
        // just "A".
        return if (reasonLabel == detailLabel) reasonLabel else "$reasonLabel / $detailLabel"
    }
}
