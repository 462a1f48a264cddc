/*
 * Holds the paged list of export tasks and turns user actions into server calls. Screen state goes
 * out through uiState as one ExportTaskListUiState replaced by copy, while one-off toasts and file
 * URLs to open go out through events. Refresh, load-more and the reload after a delete all go
 * through loadList, which keeps its coroutine in loadJob so a new load cancels the one before it.
 * Download and delete reject an item without a positive id before any network call.
 */
package cn.cynetro.tenyear.ui.export

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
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

class ExportTaskListViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(ExportTaskListUiState())
    val uiState: StateFlow<ExportTaskListUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, so the screen
     * has to be collecting before actions fire.
     */
    private val _events = MutableSharedFlow<ExportTaskListEvent>()
    val events: SharedFlow<ExportTaskListEvent> = _events.asSharedFlow()
    private var loadJob: Job? = null

    init {
        // The stored token is handed to TokenProvider before refresh launches the first list
        // request.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        loadList(refresh = true)
    }

    fun loadMore() {
        val s = _uiState.value
        // Load-more is refused while any load is running or once the list holds total items, so a
        // page is never requested twice.
        if (s.loading || s.loadingMore || !s.hasMore || loadJob?.isActive == true) return
        loadList(refresh = false)
    }

    fun download(item: ExportTaskItem) {
        val id = item.id
        if (id == null || id <= 0) {
            viewModelScope.launch { _events.emit(ExportTaskListEvent.Toast("任务无效")) }
            return
        }
        // A task that already carries a file URL is opened directly, without asking the server.
        if (!item.fileUrl.isNullOrBlank()) {
            viewModelScope.launch { _events.emit(ExportTaskListEvent.OpenFileUrl(item.fileUrl)) }
            return
        }
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.exportTaskDownload(id)
                // Only code 0 with a non-blank URL opens the file; otherwise the server message is
                // shown, or the fallback text when it is null.
                if (resp.code == 0 && resp.data?.fileUrl != null && resp.data.fileUrl.isNotBlank()) {
                    _events.emit(ExportTaskListEvent.OpenFileUrl(resp.data.fileUrl))
                } else {
                    _events.emit(ExportTaskListEvent.Toast(resp.message ?: "获取下载地址失败"))
                }
            } catch (e: Exception) {
                _events.emit(ExportTaskListEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun delete(item: ExportTaskItem) {
        val id = item.id
        if (id == null || id <= 0) {
            viewModelScope.launch { _events.emit(ExportTaskListEvent.Toast("任务无效")) }
            return
        }
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.exportTaskDel(ExportTaskDelRequest(id))
                if (resp.code == 0) {
                    _events.emit(ExportTaskListEvent.Toast(resp.message ?: "删除成功"))
                    // Reloads from page 1 rather than removing the row locally, so page numbers
                    // and total match the server after the deletion.
                    loadList(refresh = true)
                } else {
                    _events.emit(ExportTaskListEvent.Toast(resp.message ?: "删除失败"))
                }
            } catch (e: Exception) {
                _events.emit(ExportTaskListEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    private fun loadList(refresh: Boolean) {
        // For example, with page 2 loaded, load-more asks for page 3, while a refresh always asks
        // for page 1.
        val nextPage = if (refresh) 1 else _uiState.value.page + 1
        // A refresh replaces a load still running, so an older page is never appended to it.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The full-screen loading flag is set only when refreshing an empty list, so a refresh
            // over existing rows keeps them visible.
            _uiState.update {
                it.copy(
                    loading = refresh && it.items.isEmpty(),
                    loadingMore = !refresh,
                    errorMessage = if (refresh) null else it.errorMessage
                )
            }
            try {
                // Pages are requested 10 items at a time.
                val resp = RetrofitClient.api.exportTaskList(nextPage, 10, null)
                if (resp.code == 0 && resp.data != null) {
                    val incoming = resp.data.items ?: emptyList()
                    val merged = if (refresh) incoming else _uiState.value.items + incoming
                    // If the server omits total, it falls back to the merged size and hasMore
                    // becomes false. For example, with total 25, pages 1 and 2 give 20 items and
                    // hasMore true, and page 3 brings 25 and stops paging.
                    val total = resp.data.total ?: merged.size
                    val newPage = resp.data.page ?: nextPage
                    val hasMore = merged.size < total
                    _uiState.update {
                        it.copy(
                            items = merged,
                            page = newPage,
                            total = total,
                            hasMore = hasMore,
                            loading = false,
                            loadingMore = false,
                            errorMessage = null
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = resp.message
                        )
                    }
                    // A failed refresh is shown only through errorMessage, while a failed
                    // load-more also raises a toast.
                    if (!refresh) {
                        _events.emit(ExportTaskListEvent.Toast(resp.message ?: "加载失败"))
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so a load cancelled by a newer one ends quietly instead of updating
                // state or showing a toast.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    // On an exception the previous errorMessage is kept and the failure is
                    // reported only by the toast.
                    it.copy(loading = false, loadingMore = false, errorMessage = it.errorMessage)
                }
                _events.emit(ExportTaskListEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }
}
