/*
 * Holds one immutable snapshot of the team performance screen: the user and summary block, the
 * chosen date preset and range with the rangeType sent in requests, a paged list of detail items
 * with its counters, and flags for loading, sheets, the date picker and errors.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleDetailItem
import cn.cynetro.tenyear.data.model.WholesaleSummaryBlock
import cn.cynetro.tenyear.data.model.WholesaleUserBrief

/**
 * With no arguments this is an idle first-page state for the this_month preset, with no dates,
 * items or error.
 */
data class TeamPerfUiState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val user: WholesaleUserBrief? = null,
    val summary: WholesaleSummaryBlock? = null,
    /** 选中的快捷时段预设，默认为本月 */
    val dateQuick: WholesaleDateQuick? = WholesaleDateQuick.THIS_MONTH,
    /** 起始日期 */
    val dateFrom: String = "",
    val dateTo: String = "",
    /** 发请求用的 rangeType，默认 this_month */
    val rangeType: String? = "this_month",
    val detailItems: List<WholesaleDetailItem> = emptyList(),
    val detailsPage: Int = 1,
    val detailsTotal: Int = 0,
    val hasMoreDetails: Boolean = false,
    val showSwitchSheet: Boolean = false,
    val showDatePicker: Boolean = false,
    val errorMessage: String? = null,
) {
    /** 摘要各项均为零（缺失按零计）且开单列表为空时为 true。 */
    val isEmptyData: Boolean
        get() {
            val s = summary
            if (s != null) {
                // One nonzero field is enough to count as data, so a summary with only
                // totalOrderCount = 3 returns false here even if detailItems is empty.
                if ((s.salesAmount ?: 0.0) != 0.0 ||
                    (s.amountSubmit ?: 0.0) != 0.0 ||
                    (s.effectiveAmount ?: 0.0) != 0.0 ||
                    (s.totalOrderCount ?: 0) != 0 ||
                    (s.brandDiscountQty ?: 0) != 0 ||
                    (s.priceDiff ?: 0.0) != 0.0 ||
                    (s.brandDiscount ?: 0.0) != 0.0
                ) {
                    return false
                }
            }
            // This is reached when summary is null or all zero, so the list alone decides, and a
            // non-empty detail list makes the state non-empty.
            return detailItems.isEmpty()
        }
}
