/*
 * Immutable snapshot of a ranking screen's state, combining loading flags, the chosen user, a date
 * range, a level filter, the paged rank items and flags for showing the switch sheet and the date
 * picker.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleLevelOption
import cn.cynetro.tenyear.data.model.WholesaleRankItem
import cn.cynetro.tenyear.data.model.WholesaleUserBrief

/**
 * Defaults give a first state with the this-month preset in both dateQuick and rangeType, empty
 * date bounds, and page 1 with no items, zero total and hasMore false.
 */
data class SelfRankUiState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val user: WholesaleUserBrief?             = null,
    val dateQuick: WholesaleDateQuick?        = WholesaleDateQuick.THIS_MONTH,
    val dateFrom: String = "",
    val dateTo: String = "",
    val rangeType: String? = "this_month",
    val levelOptions: List<WholesaleLevelOption> = emptyList(),
    val selectedLevelCode: String = "",
    val items: List<WholesaleRankItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val showSwitchSheet: Boolean = false,
    val showDatePicker: Boolean = false,
    val errorMessage: String? = null
)
