/*
 * Holds the order screen's state as one immutable value: the tab and filters, the paged order list
 * with its loading flags, open sheets and menus, export tasks with their own paging, and a pending
 * deletion.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.ExportTaskItem
import cn.cynetro.tenyear.data.model.OrderListItem
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

/**
 * Every field has a default, so OrderUiState() is an empty state; filter and draftFilter are
 * separate copies, and page and tasksPage are counted separately, both from 1.
 */
data class OrderUiState(
    val selectedTab: OrderFulfillTab = OrderFulfillTab.ALL,
    val filter: OrderFilterState = OrderFilterState(),
    val draftFilter: OrderFilterState = OrderFilterState(),
    val items: List<OrderListItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val errorMessage: String? = null,
    val showFilterSheet: Boolean = false,
    val showWholesalePicker: Boolean = false,
    val wholesaleOptions: List<WholesaleSwitchItem> = emptyList(),
    val showExportMenu: Boolean = false,
    val showTaskSheet: Boolean = false,
    val exporting: Boolean = false,
    val exportTasks: List<ExportTaskItem> = emptyList(),
    val tasksPage: Int = 1,
    val tasksHasMore: Boolean = false,
    val tasksLoading: Boolean = false,
    val tasksLoadingMore: Boolean = false,
    val pendingDeleteItem: OrderListItem? = null,
    val deleting: Boolean = false,
)
