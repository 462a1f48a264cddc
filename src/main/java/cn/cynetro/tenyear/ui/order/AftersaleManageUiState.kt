/*
 * Immutable state for an after-sale management screen: the selected tab, a paged list of
 * after-sale items with loading and error fields, filter text kept both as draft and plain fields,
 * and export menu and export task sheet flags with their own separate paging.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.AftersaleListItem
import cn.cynetro.tenyear.data.model.ExportTaskItem

/**
 * Defaults give the first state: page 1, empty lists, every flag false, no error and blank
 * filters; as a data class, each update is a copy that leaves the other fields unchanged.
 */
data class AftersaleManageUiState(
    val selectedTab: AftersaleManageTab = AftersaleManageTab.ALL,
    val items: List<AftersaleListItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val errorMessage: String? = null,
    val showFilterDialog: Boolean = false,
    val draftAftersaleNo: String = "",
    val draftOrderNo: String = "",
    val draftGoodsName: String = "",
    val aftersaleNo: String = "",
    val orderNo: String = "",
    val goodsName: String = "",
    val showExportMenu: Boolean = false,
    val showTaskSheet: Boolean = false,
    val exporting: Boolean = false,
    val exportTasks: List<ExportTaskItem> = emptyList(),
    val tasksPage: Int = 1,
    val tasksHasMore: Boolean = false,
    val tasksLoading: Boolean = false,
    val tasksLoadingMore: Boolean = false
)
