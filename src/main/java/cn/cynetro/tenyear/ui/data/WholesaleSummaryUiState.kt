package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleDetailItem
import cn.cynetro.tenyear.data.model.WholesaleSummaryBlock
import cn.cynetro.tenyear.data.model.WholesaleUserBrief

/** 批发商销售汇总页 UI 状态 */
data class WholesaleSummaryUiState(
    val loading: Boolean = false,
    val detailsLoading: Boolean = false,
    val loadingMore: Boolean = false,
    val user: WholesaleUserBrief? = null,
    val summary: WholesaleSummaryBlock? = null,
    val dateQuick: WholesaleDateQuick? = WholesaleDateQuick.THIS_MONTH,
    val dateFrom: String = "",
    val dateTo: String = "",
    val rangeType: String? = "this_month",
    val detailsExpanded: Boolean = true,
    val detailItems: List<WholesaleDetailItem> = emptyList(),
    val detailsPage: Int = 1,
    val detailsTotal: Int = 0,
    val hasMoreDetails: Boolean = false,
    val showSwitchSheet: Boolean = false,
    val showDatePicker: Boolean = false,
    val errorMessage: String? = null
)
