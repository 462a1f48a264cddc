/*
 * Drives a paged list of refund confirmations split by tab, and lets the user open an item's
 * after-sale detail or approve or reject it. All screen data lives in one StateFlow, and one-off
 * toasts and navigation go out as SharedFlow events. Every list fetch goes through loadList,
 * whether it comes from the first load, a refresh, a tab switch, loading more, or a successful
 * submission. loadList keeps at most one fetch job alive. A submission blocks further submissions
 * until its request finishes.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.RefundConfirmItem
import cn.cynetro.tenyear.data.model.RefundConfirmRequest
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

class RefundConfirmViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(RefundConfirmUiState())
    val uiState: StateFlow<RefundConfirmUiState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<RefundConfirmEvent>()
    val events: SharedFlow<RefundConfirmEvent> = _events.asSharedFlow()
    private var loadJob: Job? = null

    init {
        // The token is set before refresh launches the first list request.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        loadList(reset = true)
    }

    fun selectTab(tab: RefundConfirmTab) {
        // Tapping the tab that is already selected does nothing. Any other tab restarts the list
        // at page 1.
        if (_uiState.value.selectedTab == tab) return
        _uiState.update { it.copy(selectedTab = tab) }
        loadList(reset = true)
    }

    fun loadMore() {
        val s = _uiState.value
        // Loading more is ignored while any fetch is running or once every item has been loaded.
        if (s.loading || s.loadingMore || !s.hasMore || loadJob?.isActive == true) return
        loadList(reset = false)
    }

    fun onItemClick(item: RefundConfirmItem) {
        val id = item.resolvedId()
        val no = item.aftersaleNo
        // Detail needs either a positive id or a non-blank after-sale number, so OpenDetail may
        // carry a null for one of them.
        if ((id == null || id <= 0) && (no == null || no.isBlank())) {
            viewModelScope.launch {
                // A MutableSharedFlow with no replay drops an event if no collector is subscribed
                // when it is emitted.
                _events.emit(RefundConfirmEvent.Toast("无法打开售后详情"))
            }
            return
        }
        viewModelScope.launch {
            _events.emit(RefundConfirmEvent.OpenDetail(id, no))
        }
    }

    fun approve(item: RefundConfirmItem) {
        submit(item, "approve", null)
    }

    fun showRejectDialog(item: RefundConfirmItem) {
        _uiState.update {
            // Opening the dialog always starts with an empty remark, even when reopened for the
            // same item.
            it.copy(rejectTarget = item, rejectRemark = "")
        }
    }

    fun dismissRejectDialog() {
        _uiState.update { it.copy(rejectTarget = null, rejectRemark = "") }
    }

    fun onRejectRemarkChange(value: String) {
        _uiState.update { it.copy(rejectRemark = value) }
    }

    fun confirmReject() {
        val s = _uiState.value
        val target = s.rejectTarget ?: return
        val remark = s.rejectRemark.trim()
        // A remark made only of whitespace counts as empty and is not sent.
        if (remark.isEmpty()) {
            viewModelScope.launch {
                _events.emit(RefundConfirmEvent.Toast("请填写驳回原因"))
            }
            return
        }
        submit(target, "reject", remark)
    }

    private fun submit(item: RefundConfirmItem, action: String, remark: String?) {
        val id = item.resolvedId()
        // Unlike onItemClick, approving or rejecting needs a positive id, because the after-sale
        // number alone is not enough here.
        if (id == null || id <= 0) {
            viewModelScope.launch {
                _events.emit(RefundConfirmEvent.Toast("售后单无效"))
            }
            return
        }
        // While submittingId is set, further approve or reject calls are dropped.
        if (_uiState.value.submittingId != null) return

        viewModelScope.launch {
            _uiState.update { it.copy(submittingId = id) }
            try {
                val resp = RetrofitClient.api.refundConfirm(RefundConfirmRequest(id, action, remark))
                // A code of 0 means success. Any other code clears the busy marker but keeps the
                // reject dialog open so the user can retry.
                if (resp.code != 0) {
                    _uiState.update { it.copy(submittingId = null) }
                    _events.emit(RefundConfirmEvent.Toast(resp.message ?: "操作失败"))
                    return@launch
                }
                _uiState.update {
                    it.copy(submittingId = null, rejectTarget = null, rejectRemark = "")
                }
                _events.emit(RefundConfirmEvent.Toast(resp.message ?: "操作成功"))
                // After a success the list reloads from page 1, because the handled item may no
                // longer belong in the current tab.
                loadList(reset = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(submittingId = null) }
                _events.emit(RefundConfirmEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    private fun loadList(reset: Boolean) {
        // For example, with page 2 loaded, loading more asks for page 3.
        val targetPage = if (reset) 1 else _uiState.value.page + 1
        // A new tab or refresh replaces a load still running, so its late answer is never shown.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update {
                // The full-screen spinner is only shown when a reset starts from an empty list
                val showLoading = reset && it.items.isEmpty()
                it.copy(
                    loading = showLoading,
                    loadingMore = !reset,
                    errorMessage = if (reset) null else it.errorMessage
                )
            }
            try {
                // The state is read after the flags update, and its items are the base that the
                // new page is appended to.
                val state = _uiState.value
                val resp = RetrofitClient.api.refundConfirmList(
                    state.selectedTab.apiValue,
                    targetPage,
                    10
                )
                if (resp.code != 0 || resp.data == null) {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = resp.message
                        )
                    }
                    // A failed reset shows its message through errorMessage. A failed load-more
                    // keeps the loaded items and shows a toast instead.
                    if (!reset) {
                        _events.emit(RefundConfirmEvent.Toast(resp.message ?: "加载失败"))
                    }
                    return@launch
                }

                val data = resp.data
                val newItems = data.items ?: emptyList()
                val merged = if (reset) newItems else state.items + newItems
                // Without a total from the server, the total becomes the merged count, which makes
                // hasMore false. For example, a total of 25 with 20 merged items leaves hasMore
                // true, and the next 5 items turn it false.
                val total = data.total ?: merged.size
                _uiState.update {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        items = merged,
                        total = total,
                        page = data.page ?: targetPage,
                        hasMore = merged.size < total,
                        errorMessage = null
                    )
                }
            } catch (e: CancellationException) {
                // A load cancelled by a newer one is rethrown here. This stops it from clearing
                // the newer job's loading flags or showing a toast.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false, loadingMore = false) }
                _events.emit(RefundConfirmEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }
}
