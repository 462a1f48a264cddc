/*
 * Loads a paged list of wholesale members, direct or team depending on the type fixed at
 * construction, and exposes it as a StateFlow plus one-off toast events. Construction stores the
 * session token and starts a refresh. A refresh restarts from page 1, and loadMore appends the
 * next page. Each load runs in one tracked job, so a newer load cancels the older one before it
 * can write state.
 */
package cn.cynetro.tenyear.ui.mine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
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

class WholesaleMemberListViewModel(
    application: Application,
    private val listType: WholesaleMemberListType,
) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    private val _uiState = MutableStateFlow(WholesaleMemberListUiState())
    val uiState: StateFlow<WholesaleMemberListUiState> = _uiState.asStateFlow()
    /**
     * It has no replay or buffer, so a toast emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<WholesaleMemberListEvent>()
    val events: SharedFlow<WholesaleMemberListEvent> = _events.asSharedFlow()
    private var loadJob: Job? = null

    init {
        // Copies the saved token into TokenProvider before refresh launches the first request.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        load(reset = true)
    }

    fun loadMore() {
        val state = _uiState.value
        // Skips while a load runs or when no more pages remain, so repeated calls during scrolling
        // do not request the same page twice.
        if (state.loading || state.loadingMore || !state.hasMore) return
        load(reset = false)
    }

    private fun load(reset: Boolean) {
        // A refresh replaces a load still running, so an older page is never appended to it.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The page is read inside the coroutine. A failed load-more leaves page unchanged, so
            // the next call retries that same page.
            val nextPage = if (reset) 1 else _uiState.value.page + 1
            _uiState.update { it.copy(loading = reset, loadingMore = !reset, errorMessage = null) }
            try {
                // Page size is fixed at 20 items
                val response = when (listType) {
                    WholesaleMemberListType.DIRECT -> RetrofitClient.api.directWholesale(nextPage, 20)
                    WholesaleMemberListType.TEAM -> RetrofitClient.api.teamWholesale(nextPage, 20)
                }
                val data = response.data
                if (response.code == 0 && data != null) {
                    val pageItems = data.items.orEmpty()
                    val total = data.total ?: 0
                    _uiState.update {
                        // With a total of 45, pages of 20, 20 and 5 give 20, 40 and then 45 items,
                        // so hasMore turns false after the third page. An empty page also stops
                        // paging.
                        val merged = if (reset) pageItems else it.items + pageItems
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            items = merged,
                            page = nextPage,
                            total = total,
                            hasMore = merged.size < total && pageItems.isNotEmpty(),
                            errorMessage = null,
                        )
                    }
                } else {
                    val message = response.message ?: "加载失败"
                    // On a failed refresh the list is emptied. On a failed load-more the existing
                    // items stay and page is not advanced.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            items = if (reset) emptyList() else it.items,
                            errorMessage = message,
                        )
                    }
                    // Only refresh failures emit a toast; load-more failures show only through
                    // errorMessage.
                    if (reset) _events.emit(WholesaleMemberListEvent.Toast(message))
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer one neither reports an error nor
                // overwrites state.
                throw e
            } catch (e: Exception) {
                val message = e.message ?: "网络异常"
                _uiState.update {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        items = if (reset) emptyList() else it.items,
                        errorMessage = message,
                    )
                }
                if (reset) _events.emit(WholesaleMemberListEvent.Toast(message))
            }
        }
    }
}
