/*
 * Holds the product statistics screen state for a date range and an optionally switched wholesale
 * user, and pages results from wholesaleProductStats. Each filter change (quick month, custom
 * range, user switch) first updates state, then calls refresh, which restarts at page 1, while
 * loadMore appends the next page. Every load cancels the previous job, reads a state snapshot for
 * its request, and on success merges items and adopts the dates the server reports. Failures set
 * errorMessage, and only first-page failures also emit a one-shot Toast event.
 */
package cn.cynetro.tenyear.ui.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem
import cn.cynetro.tenyear.data.model.toBrief
import cn.cynetro.tenyear.data.session.SessionManager
import java.time.YearMonth
import java.time.format.DateTimeFormatter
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

class ProductStatsViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    /**
     * The starting state covers the current calendar month, computed once at creation, while
     * dateQuick and rangeType keep the ProductStatsUiState defaults.
     */
    private val _uiState = MutableStateFlow(
        ProductStatsUiState().let { initial ->
            val range = monthRange(WholesaleDateQuick.THIS_MONTH)
            initial.copy(
                dateFrom = range.first,
                dateTo = range.second,
            )
        },
    )
    val uiState: StateFlow<ProductStatsUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, so a toast is
     * shown only to an active collector.
     */
    private val _events = MutableSharedFlow<ProductStatsEvent>()
    val events: SharedFlow<ProductStatsEvent> = _events.asSharedFlow()

    /**
     * Both stay null until a wholesale switch, and every request sends them as they are.
     */
    private var viewUserId: Int? = null
    private var viewInviteCode: String? = null
    private var loadJob: Job? = null

    init {
        // The token is copied from the session before the first refresh issues a request.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() = load(reset = true)

    fun selectThisMonth() = applyQuick(WholesaleDateQuick.THIS_MONTH, rangeType = "this_month")

    fun selectLastMonth() = applyQuick(WholesaleDateQuick.LAST_MONTH, rangeType = "last_month")

    fun selectDateRange(from: String, to: String) {
        // Zero-padded yyyy-MM-dd strings compare chronologically as text, so a reversed pair is
        // swapped into order.
        val (start, end) = if (from <= to) from to to else to to from
        _uiState.update {
            // Clearing dateQuick and rangeType means a custom range is sent only as explicit
            // dates.
            it.copy(
                dateFrom = start,
                dateTo = end,
                dateQuick = null,
                rangeType = null,
                showDatePicker = false,
            )
        }
        refresh()
    }

    fun showDatePicker(show: Boolean) {
        _uiState.update { it.copy(showDatePicker = show) }
    }

    fun showSwitchSheet(show: Boolean) {
        _uiState.update { it.copy(showSwitchSheet = show) }
    }

    /**
     * The brief is shown at once, and a successful load may replace it with body.user.
     */
    fun onSwitchWholesale(item: WholesaleSwitchItem) {
        viewUserId = item.userId
        viewInviteCode = item.inviteCode
        _uiState.update {
            it.copy(
                user = item.toBrief(),
                showSwitchSheet = false,
            )
        }
        refresh()
    }

    fun loadMore() {
        val state = _uiState.value
        // Only load-more is guarded. A refresh replaces a running load (see load).
        if (state.loading || state.loadingMore || !state.hasMore) return
        load(reset = false)
    }

    /**
     * The rangeType string is sent alongside the computed dates.
     */
    private fun applyQuick(quick: WholesaleDateQuick, rangeType: String) {
        val range = monthRange(quick)
        _uiState.update {
            it.copy(
                dateQuick = quick,
                rangeType = rangeType,
                dateFrom = range.first,
                dateTo = range.second,
            )
        }
        refresh()
    }

    private fun load(reset: Boolean) {
        // A new load replaces one still running, so a late answer never overwrites newer filters.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Request parameters come from this snapshot, but viewUserId and viewInviteCode are
            // read from the fields when the call is built.
            val state = _uiState.value
            // For example, with page 2 loaded, loadMore asks for page 3, and a reset always asks
            // for page 1.
            val nextPage = if (reset) 1 else state.page + 1
            // Existing items stay visible during a refresh until a successful answer replaces
            // them.
            _uiState.update {
                it.copy(
                    loading = reset,
                    loadingMore = !reset,
                    errorMessage = null,
                )
            }
            try {
                // The page size is 20, and blank dates are sent as null.
                val response = RetrofitClient.api.wholesaleProductStats(
                    state.rangeType,
                    state.dateFrom.takeIf { it.isNotBlank() },
                    state.dateTo.takeIf { it.isNotBlank() },
                    viewUserId,
                    viewInviteCode,
                    nextPage,
                    20,
                )
                val body = response.data
                // A nonzero code or missing data counts as failure, and page is not advanced, so
                // the next loadMore asks for the same page again.
                if (response.code != 0 || body == null) {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = response.message ?: "加载失败",
                        )
                    }
                    // Load-more failures only set errorMessage, without a toast.
                    if (reset) _events.emit(ProductStatsEvent.Toast(response.message ?: "加载失败"))
                    return@launch
                }

                val newItems = body.items.orEmpty()
                val total = body.total ?: 0
                val period = body.period
                // Only the first 10 characters of the server period are kept, and a missing or
                // blank value keeps the requested date.
                val nextDateFrom = period?.start?.take(10)?.takeIf { it.isNotBlank() }
                    ?: state.dateFrom
                val nextDateTo = period?.end?.take(10)?.takeIf { it.isNotBlank() }
                    ?: state.dateTo

                // Merging reads the current items, not the snapshot. Example: with a total of 45,
                // pages hold 20, 20 and 5, so after page 3 the size is 45 and hasMore turns false.
                // An empty page also stops paging even when total is larger.
                _uiState.update {
                    val mergedItems = if (reset) newItems else it.items + newItems
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        errorMessage = null,
                        user = body.user ?: it.user,
                        dateFrom = nextDateFrom,
                        dateTo = nextDateTo,
                        items = mergedItems,
                        total = total,
                        page = nextPage,
                        hasMore = mergedItems.size < total && newItems.isNotEmpty(),
                    )
                }
            } catch (e: CancellationException) {
                // Rethrowing lets a replaced job end quietly; otherwise the Exception branch below
                // would show an error for a load that was superseded.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        errorMessage = e.message ?: "网络异常",
                    )
                }
                if (reset) {
                    _events.emit(ProductStatsEvent.Toast(e.message ?: "网络异常"))
                }
            }
        }
    }

    companion object {
        private val DateFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        /**
         * YearMonth.now uses the system clock, and minusMonths crosses year boundaries while
         * atEndOfMonth gives 28 to 31 days as the month needs.
         */
        private fun monthRange(quick: WholesaleDateQuick): Pair<String, String> = when (quick) {
            WholesaleDateQuick.THIS_MONTH -> {
                val month = YearMonth.now()
                month.atDay(1).format(DateFmt) to month.atEndOfMonth().format(DateFmt)
            }
            WholesaleDateQuick.LAST_MONTH -> {
                val month = YearMonth.now().minusMonths(1)
                month.atDay(1).format(DateFmt) to month.atEndOfMonth().format(DateFmt)
            }
        }
    }
}
