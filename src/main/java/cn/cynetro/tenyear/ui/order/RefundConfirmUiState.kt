/*
 * Holds the refund confirmation screen state: the selected tab, items with paging from page 1,
 * loading flags, the id being submitted, an error, and the rejection target with its remark.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.RefundConfirmItem

data class RefundConfirmUiState(
    val selectedTab: RefundConfirmTab = RefundConfirmTab.PENDING,
    val items: List<RefundConfirmItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val submittingId: Int? = null,
    val errorMessage: String? = null,
    val rejectTarget: RefundConfirmItem? = null,
    val rejectRemark: String = ""
)
