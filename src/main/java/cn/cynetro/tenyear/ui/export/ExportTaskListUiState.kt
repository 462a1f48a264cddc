package cn.cynetro.tenyear.ui.export

import cn.cynetro.tenyear.data.model.ExportTaskItem

/**
 * 导出任务列表页的 UI 状态。
 */
data class ExportTaskListUiState(
    val items: List<ExportTaskItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val errorMessage: String? = null,
)
