/*
 * Immutable screen state for a paged product statistics list: loading flags, selected user, a date
 * range from a quick preset or explicit from/to strings, fetched items with paging counters, and
 * sheet and picker visibility.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleProductStatItem
import cn.cynetro.tenyear.data.model.WholesaleUserBrief

/**
 * Defaults start on the current-month preset, with both dateQuick and rangeType set, so they
 * should be changed together.
 */
data class ProductStatsUiState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val user: WholesaleUserBrief? = null,
    val dateQuick: WholesaleDateQuick? = WholesaleDateQuick.THIS_MONTH,
    val dateFrom: String = "",
    val dateTo: String = "",
    val rangeType: String? = "this_month",
    val items: List<WholesaleProductStatItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val showSwitchSheet: Boolean = false,
    val showDatePicker: Boolean = false,
    val errorMessage: String? = null,
)
