/*
 * Holds the goods keyword search screen as one StateFlow: the keyword, the paged results, the
 * loading flags and the locally stored search history. One-off toasts and navigation requests go
 * out on a separate SharedFlow. A search trims the keyword, saves it to history, then fetches page
 * 1, and loadMore appends the next page while hasMore holds. Only one fetch is tracked at a time
 * in loadJob, and each new load cancels the one before it.
 */
package cn.cynetro.tenyear.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.GoodsListItem
import cn.cynetro.tenyear.data.session.AppPrefs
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

class GoodsSearchViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    private val appPrefs = AppPrefs(application)

    private val _uiState = MutableStateFlow(GoodsSearchUiState())
    val uiState: StateFlow<GoodsSearchUiState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<GoodsSearchEvent>()
    val events: SharedFlow<GoodsSearchEvent> = _events.asSharedFlow()
    /**
     * The fetch in flight; loadMore skips while it is active, so repeated scroll triggers do not
     * stack page requests.
     */
    private var loadJob: Job? = null

    init {
        // Copies the stored token into TokenProvider before any search can start.
        TokenProvider.token = sessionManager.getToken()
        refreshHistory()
    }

    fun applyInitialKeyword(keyword: String) {
        // Ignored once a load has finished and set searched, so calling this again with the same
        // initial keyword does not repeat the search.
        if (keyword.isBlank() || _uiState.value.searched) return
        _uiState.update { it.copy(keyword = keyword) }
        search()
    }

    fun onKeywordChange(value: String) {
        _uiState.update { state ->
            // Clearing the keyword after a search resets the result list
            if (value.isEmpty() && state.searched) {
                state.copy(
                    keyword = value,
                    searched = false,
                    items = emptyList(),
                    errorMessage = null
                )
            } else {
                state.copy(keyword = value)
            }
        }
    }

    fun search() {
        val keyword = _uiState.value.keyword.trim()
        if (keyword.isEmpty()) {
            // emit suspends, so the toast for an empty keyword is sent from a coroutine; it goes
            // out as an event because it should show once, not be kept in state.
            viewModelScope.launch {
                _events.emit(GoodsSearchEvent.Toast("请输入搜索关键词"))
            }
            return
        }
        // History is written before the request, so the keyword is kept even if the load fails.
        appPrefs.addGoodsSearchHistory(keyword)
        refreshHistory()
        loadGoods(refresh = true)
    }

    fun searchFromHistory(keyword: String) {
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) return
        _uiState.update { it.copy(keyword = trimmed) }
        search()
    }

    fun removeHistoryItem(keyword: String) {
        appPrefs.removeGoodsSearchHistory(keyword)
        refreshHistory()
    }

    fun clearHistory() {
        appPrefs.clearGoodsSearchHistory()
        refreshHistory()
    }

    fun loadMore() {
        val state = _uiState.value
        // A refresh still in progress also blocks paging, so pages cannot be appended to a list
        // that is about to be replaced.
        if (state.loading || state.loadingMore || !state.hasMore || !state.searched || loadJob?.isActive == true) return
        loadGoods(refresh = false)
    }

    fun onGoodsClick(item: GoodsListItem) {
        // Items without a goodsId cannot open a detail page and are ignored.
        val id = item.goodsId ?: return
        viewModelScope.launch {
            _events.emit(GoodsSearchEvent.OpenGoodsDetail(id))
        }
    }

    fun onReportOrder(item: GoodsListItem) {
        viewModelScope.launch {
            _events.emit(GoodsSearchEvent.OpenReportOrder(item))
        }
    }

    private fun refreshHistory() {
        _uiState.update { it.copy(searchHistory = appPrefs.getGoodsSearchHistory()) }
    }

    private fun loadGoods(refresh: Boolean) {
        val keyword = _uiState.value.keyword.trim()
        if (keyword.isEmpty()) return

        // With page 2 loaded, loadMore asks for page 3; a refresh always restarts at page 1.
        val targetPage = if (refresh) 1 else _uiState.value.page + 1

        // A new search replaces a load still running for the previous keyword.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    loading = refresh && it.items.isEmpty(),
                    loadingMore = !refresh,
                    errorMessage = null
                )
            }
            try {
                val response = RetrofitClient.api.goodsList(
                    keyword = keyword,
                    page = targetPage,
                    pageSize = 10
                )
                if (response.code == 0 && response.data != null) {
                    val data = response.data
                    val fetched = data.items ?: emptyList()
                    // Pages are appended to the items as they stand when the response arrives.
                    val merged = if (refresh) fetched else _uiState.value.items + fetched
                    // Without a server total, total equals the merged size and hasMore turns
                    // false. With total 25, pages of 10 give hasMore true at 10 and 20, false at
                    // 25.
                    val total = data.total ?: merged.size
                    val resolvedPage = data.page ?: targetPage
                    _uiState.update {
                        it.copy(
                            items = merged,
                            page = resolvedPage,
                            total = total,
                            hasMore = merged.size < total,
                            loading = false,
                            loadingMore = false,
                            errorMessage = null,
                            searched = true
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = response.message,
                            searched = true
                        )
                    }
                    // A failed refresh shows errorMessage in the state; a failed next page also
                    // gets a toast, since the list already on screen stays.
                    if (!refresh) {
                        _events.emit(GoodsSearchEvent.Toast(response.message ?: "加载失败"))
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer search is not reported as a network
                // error.
                throw e
            } catch (e: Exception) {
                // Only a toast is sent here; errorMessage keeps its earlier value.
                _uiState.update {
                    it.copy(loading = false, loadingMore = false, searched = true)
                }
                _events.emit(GoodsSearchEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }
}
