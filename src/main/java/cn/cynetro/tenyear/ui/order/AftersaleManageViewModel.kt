/*
 * Backs the after-sale management screen: it pages through after-sale records for the selected tab
 * and filters, runs a filter dialog whose draft fields are committed only on apply, and handles
 * exporting and a paged list of export tasks that can be downloaded or deleted. All screen data
 * lives in one immutable state object, replaced through update, while toasts and navigation go out
 * once each through a separate event stream. The record list and the task list each have a single
 * job slot, and every new load cancels the previous one. On creation the stored token is published
 * and the first page is requested.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.AftersaleExportRequest
import cn.cynetro.tenyear.data.model.AftersaleListItem
import cn.cynetro.tenyear.data.model.ExportTaskDelRequest
import cn.cynetro.tenyear.data.model.ExportTaskItem
import cn.cynetro.tenyear.data.session.SessionManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AftersaleManageViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Used only in init, to read the saved token.
     */
    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(AftersaleManageUiState())
    val uiState: StateFlow<AftersaleManageUiState> = _uiState.asStateFlow()

    /**
     * With default settings there is no replay or buffer, so an event emitted while nothing is
     * collecting is dropped.
     */
    private val _events = MutableSharedFlow<AftersaleManageEvent>()
    val events: SharedFlow<AftersaleManageEvent> = _events.asSharedFlow()
    /**
     * The record-list load in flight; loadList cancels and replaces it, and loadMore refuses to
     * start while it is active.
     */
    private var loadJob: Job? = null
    /**
     * Same role as loadJob, for the export-task list.
     */
    private var tasksJob: Job? = null

    init {
        // The token is stored before refresh() launches the first list request.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        loadList(refresh = true)
    }

    fun selectTab(tab: AftersaleManageTab) {
        // Choosing the tab already shown does nothing, so no reload is made.
        if (_uiState.value.selectedTab == tab) return
        _uiState.update { it.copy(selectedTab = tab) }
        loadList(refresh = true)
    }

    fun loadMore() {
        val s = _uiState.value
        // Load-more stops if a load is running, the last page is reached or the job is still
        // active, so scrolling cannot start overlapping page requests.
        if (s.loading || s.loadingMore || !s.hasMore || loadJob?.isActive == true) return
        loadList(refresh = false)
    }

    fun showFilterDialog(show: Boolean) {
        _uiState.update { s ->
            if (show) {
                // Opening copies the committed filters into the drafts, so edits from a dialog
                // that was closed without applying are thrown away.
                s.copy(
                    showFilterDialog = true,
                    draftAftersaleNo = s.aftersaleNo,
                    draftOrderNo = s.orderNo,
                    draftGoodsName = s.goodsName,
                )
            } else {
                // Closing changes no filter and starts no load.
                s.copy(showFilterDialog = false)
            }
        }
    }

    fun onDraftAftersaleNoChange(value: String) {
        _uiState.update { it.copy(draftAftersaleNo = value) }
    }

    fun onDraftOrderNoChange(value: String) {
        _uiState.update { it.copy(draftOrderNo = value) }
    }

    fun onDraftGoodsNameChange(value: String) {
        _uiState.update { it.copy(draftGoodsName = value) }
    }

    fun applyFilter() {
        // Drafts are trimmed into the committed filters, e.g. " A1 " becomes "A1", then the list
        // restarts from page 1.
        _uiState.update { s ->
            s.copy(
                showFilterDialog = false,
                aftersaleNo = s.draftAftersaleNo.trim(),
                orderNo = s.draftOrderNo.trim(),
                goodsName = s.draftGoodsName.trim(),
            )
        }
        loadList(refresh = true)
    }

    fun resetFilter() {
        // Clears drafts and committed filters together, so reopening the dialog shows empty
        // fields.
        _uiState.update {
            it.copy(
                draftAftersaleNo = "",
                draftOrderNo = "",
                draftGoodsName = "",
                aftersaleNo = "",
                orderNo = "",
                goodsName = "",
                showFilterDialog = false,
            )
        }
        loadList(refresh = true)
    }

    fun onItemClick(item: AftersaleListItem) {
        val id = item.resolvedId()
        val no = item.aftersaleNo
        // The item opens if it has a positive id or a non-blank number. With id 0 and number
        // "AS1", OpenDetail(0, "AS1") is still emitted, and the receiver must handle an unusable
        // id.
        if (id == null || id <= 0) {
            if (no.isNullOrBlank()) {
                viewModelScope.launch { _events.emit(AftersaleManageEvent.Toast("无法打开售后详情")) }
                return
            }
        }
        viewModelScope.launch {
            _events.emit(AftersaleManageEvent.OpenDetail(id, no))
        }
    }

    fun onExportFabClick() {
        _uiState.update { it.copy(showExportMenu = true) }
    }

    fun dismissExportMenu() {
        _uiState.update { it.copy(showExportMenu = false) }
    }

    fun dismissTaskSheet() {
        _uiState.update { it.copy(showTaskSheet = false) }
    }

    fun openTaskSheet() {
        // Opening the sheet closes the export menu and reloads the tasks from page 1.
        _uiState.update { it.copy(showExportMenu = false, showTaskSheet = true) }
        loadExportTasks(refresh = true)
    }

    fun exportCurrentFilters() {
        // Guards against a second export while one is running.
        if (_uiState.value.exporting) return
        viewModelScope.launch {
            _uiState.update { it.copy(exporting = true) }
            try {
                val s = _uiState.value
                // Blank filters are sent as null rather than as empty strings.
                val resp = RetrofitClient.api.aftersaleExport(
                    AftersaleExportRequest(
                        tab = s.selectedTab.apiValue,
                        aftersaleNo = s.aftersaleNo.takeIf { it.isNotBlank() },
                        orderNo = s.orderNo.takeIf { it.isNotBlank() },
                        goodsName = s.goodsName.takeIf { it.isNotBlank() },
                    ),
                )
                // On failure the export menu stays open; only success closes it.
                if (resp.code != 0 || resp.data == null) {
                    _uiState.update { it.copy(exporting = false) }
                    _events.emit(AftersaleManageEvent.Toast(resp.message ?: "导出失败"))
                    return@launch
                }
                _uiState.update { it.copy(showExportMenu = false, exporting = false) }
                _events.emit(AftersaleManageEvent.Toast(resp.message ?: "导出成功"))
                // data is known non-null here because of the check above. A file URL is opened
                // only when the response carries one.
                val url = resp.data.fileUrl
                if (!url.isNullOrBlank()) {
                    _events.emit(AftersaleManageEvent.OpenFileUrl(url))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(exporting = false) }
                _events.emit(AftersaleManageEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun refreshExportTasks() {
        loadExportTasks(refresh = true)
    }

    fun loadMoreExportTasks() {
        val s = _uiState.value
        // Same guards as loadMore, applied to the task list.
        if (s.tasksLoading || s.tasksLoadingMore || !s.tasksHasMore || tasksJob?.isActive == true) return
        loadExportTasks(refresh = false)
    }

    fun downloadExportTask(item: ExportTaskItem) {
        val id = item.id
        if (id == null || id <= 0) {
            viewModelScope.launch { _events.emit(AftersaleManageEvent.Toast("任务无效")) }
            return
        }
        // A task that already has a URL is opened without a request.
        if (!item.fileUrl.isNullOrBlank()) {
            viewModelScope.launch { _events.emit(AftersaleManageEvent.OpenFileUrl(item.fileUrl)) }
            return
        }
        // No file URL yet: ask the server for a download address
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.exportTaskDownload(id)
                // Both code 0 and a non-blank URL are required, which is why the non-null
                // assertions below hold.
                if (resp.code == 0 && !resp.data?.fileUrl.isNullOrBlank()) {
                    _events.emit(AftersaleManageEvent.OpenFileUrl(resp.data!!.fileUrl!!))
                } else {
                    _events.emit(AftersaleManageEvent.Toast(resp.message ?: "获取下载地址失败"))
                }
            } catch (e: Exception) {
                _events.emit(AftersaleManageEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun deleteExportTask(item: ExportTaskItem) {
        val id = item.id
        if (id == null || id <= 0) {
            viewModelScope.launch { _events.emit(AftersaleManageEvent.Toast("任务无效")) }
            return
        }
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.exportTaskDel(
                    ExportTaskDelRequest(id),
                )
                if (resp.code == 0) {
                    _events.emit(AftersaleManageEvent.Toast(resp.message ?: "删除成功"))
                    // After a successful delete the task list reloads from page 1, so the removed
                    // task disappears.
                    loadExportTasks(refresh = true)
                } else {
                    _events.emit(AftersaleManageEvent.Toast(resp.message ?: "删除失败"))
                }
            } catch (e: Exception) {
                _events.emit(AftersaleManageEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    private fun loadList(refresh: Boolean) {
        // Computed before launching: refresh asks for page 1, otherwise the next page, e.g. page 2
        // loaded means page 3 is requested.
        val nextPage = if (refresh) 1 else _uiState.value.page + 1
        // A new tab, filter or refresh replaces a load still running, so its late answer is never shown.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The full-screen spinner shows only when refreshing an empty list, so existing rows
            // stay visible during a refresh. An old error is cleared on refresh but kept during
            // load-more.
            _uiState.update {
                it.copy(
                    loading = refresh && it.items.isEmpty(),
                    loadingMore = !refresh,
                    errorMessage = if (refresh) null else it.errorMessage,
                )
            }
            try {
                // Tab, filters and the existing items are read inside the coroutine, so the
                // request reflects the state at launch.
                val s = _uiState.value
                val resp = RetrofitClient.api.aftersaleList(
                    tab = s.selectedTab.apiValue,
                    aftersaleNo = s.aftersaleNo.takeIf { it.isNotBlank() },
                    orderNo = s.orderNo.takeIf { it.isNotBlank() },
                    goodsName = s.goodsName.takeIf { it.isNotBlank() },
                    page = nextPage,
                    pageSize = 10,
                )
                if (resp.code == 0 && resp.data != null) {
                    val newItems = resp.data.items.orEmpty()
                    // Load-more appends to the items captured at launch, and refresh replaces
                    // them.
                    val merged = if (refresh) newItems else s.items + newItems
                    // Without a server total the merged size is used, which makes hasMore false.
                    // With total 25, pages of 10 give hasMore true at 10 and 20 and false at 25.
                    val total = resp.data.total ?: merged.size
                    _uiState.update {
                        it.copy(
                            items = merged,
                            page = resp.data.page ?: nextPage,
                            total = total,
                            hasMore = merged.size < total,
                            loading = false,
                            loadingMore = false,
                            errorMessage = null,
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = resp.message,
                        )
                    }
                    // A failed refresh shows only errorMessage, while a failed load-more also
                    // raises a toast.
                    if (!refresh) {
                        _events.emit(AftersaleManageEvent.Toast(resp.message ?: "加载失败"))
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so a load cancelled by a newer one ends quietly, without a toast and
                // without clearing flags the newer load has set.
                throw e
            } catch (e: Exception) {
                // A network exception clears the spinners but leaves errorMessage unchanged and
                // reports through a toast instead.
                _uiState.update {
                    it.copy(loading = false, loadingMore = false)
                }
                _events.emit(AftersaleManageEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    private fun loadExportTasks(refresh: Boolean) {
        // Same page arithmetic as loadList.
        val nextPage = if (refresh) 1 else _uiState.value.tasksPage + 1
        tasksJob?.cancel()
        tasksJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    tasksLoading = refresh && it.exportTasks.isEmpty(),
                    tasksLoadingMore = !refresh,
                )
            }
            try {
                val resp = RetrofitClient.api.exportTaskList(
                    page = nextPage,
                    pageSize = 10,
                    exportType = "aftersale",
                )
                if (resp.code == 0 && resp.data != null) {
                    val newItems = resp.data.items.orEmpty()
                    // Unlike loadList, this appends to the tasks present when the response
                    // arrives, not when the load started.
                    val merged = if (refresh) newItems else _uiState.value.exportTasks + newItems
                    val total = resp.data.total ?: merged.size
                    _uiState.update {
                        it.copy(
                            exportTasks = merged,
                            tasksPage = resp.data.page ?: nextPage,
                            tasksHasMore = merged.size < total,
                            tasksLoading = false,
                            tasksLoadingMore = false,
                        )
                    }
                } else {
                    _uiState.update { it.copy(tasksLoading = false, tasksLoadingMore = false) }
                    // Task-load failures always toast, on refresh as well as on load-more.
                    _events.emit(AftersaleManageEvent.Toast(resp.message ?: "加载任务失败"))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(tasksLoading = false, tasksLoadingMore = false) }
                _events.emit(AftersaleManageEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }
}
