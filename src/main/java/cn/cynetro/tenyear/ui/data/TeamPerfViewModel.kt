/*
 * Holds the state of a team performance screen and loads it page by page from the wholesale team
 * performance API. Each filter change (quick month, custom range or switched wholesale account) is
 * written into the state flow and then calls refresh(), which restarts from page 1. loadMore()
 * fetches the next page and appends it. load() keeps at most one request job alive and merges the
 * answer or the error back into the same flow, while one-off messages go out as toasts through
 * events.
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

class TeamPerfViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val sessionManager = SessionManager(application)

    /**
     * Starts on the current calendar month, so the first refresh from init has a date range to
     * send.
     */
    private val _uiState = MutableStateFlow(
        monthRange(WholesaleDateQuick.THIS_MONTH).let { (from, to) ->
            TeamPerfUiState(
                dateFrom = from,
                dateTo = to,
            )
        }
    )
    val uiState: StateFlow<TeamPerfUiState> = _uiState.asStateFlow()

    /**
     * Has no replay or buffer, so a toast emitted while nothing collects events is dropped, not
     * delivered later.
     */
    private val _events = MutableSharedFlow<TeamPerfEvent>()
    val events: SharedFlow<TeamPerfEvent> = _events.asSharedFlow()

    /**
     * Set only by onSwitchWholesale; while null, requests name no user, and once set both values
     * apply to every later load.
     */
    private var viewInviteCode: String? = null
    private var viewUserId: Int? = null
    private var loadJob: Job? = null

    init {
        // Assigned before refresh() so the stored session token is set when the first load starts.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        load(reset = true)
    }

    fun selectThisMonth() {
        applyQuick(WholesaleDateQuick.THIS_MONTH, rangeType = "this_month")
    }

    fun selectLastMonth() {
        applyQuick(WholesaleDateQuick.LAST_MONTH, rangeType = "last_month")
    }

    fun selectDateRange(from: String, to: String) {
        // Swaps reversed bounds; string comparison matches calendar order because both values are
        // zero-padded yyyy-MM-dd dates.
        val (start, end) = if (from <= to) from to to else to to from
        _uiState.update {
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

    fun onSwitchWholesale(item: WholesaleSwitchItem) {
        viewUserId = item.userId
        viewInviteCode = item.inviteCode
        _uiState.update {
            // The chosen account's brief shows at once; a successful load may replace it with the
            // user returned by the server.
            it.copy(user = item.toBrief(), showSwitchSheet = false)
        }
        refresh()
    }

    fun loadMore() {
        val s = _uiState.value
        // Needed because load() cancels any running job: without this check, scrolling during a
        // refresh would cancel the page-1 request. It also stops paging once hasMoreDetails is
        // false.
        if (s.loading || s.loadingMore || !s.hasMoreDetails) return
        load(reset = false)
    }

    fun onMetricTip(message: String) {
        viewModelScope.launch {
            _events.emit(TeamPerfEvent.Toast(message))
        }
    }

    private fun applyQuick(quick: WholesaleDateQuick, rangeType: String) {
        val (from, to) = monthRange(quick)
        _uiState.update {
            it.copy(
                dateQuick = quick,
                rangeType = rangeType,
                dateFrom = from,
                dateTo = to,
            )
        }
        refresh()
    }

    private fun load(reset: Boolean) {
        // A new load replaces one still running, so a late answer never overwrites newer filters.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Filters are snapshotted here, so changes made after this point take effect only
            // through the next load.
            val state = _uiState.value
            val page = if (reset) 1 else state.detailsPage + 1
            _uiState.update {
                it.copy(
                    loading = reset,
                    loadingMore = !reset,
                    errorMessage = null,
                )
            }
            try {
                val response = RetrofitClient.api.wholesaleTeamPerf(
                    rangeType = state.rangeType,
                    dateFrom = state.dateFrom.takeIf { d -> d.isNotBlank() },
                    dateTo = state.dateTo.takeIf { d -> d.isNotBlank() },
                    userId = viewUserId,
                    inviteCode = viewInviteCode,
                    page = page,
                    pageSize = 20,
                )
                val data = response.data
                if (response.code != 0 || data == null) {
                    val msg = response.message ?: "加载失败"
                    // Only a first-page failure clears the summary and list and raises a toast; a
                    // failed next page keeps what is shown and sets errorMessage alone.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            summary = if (reset) null else it.summary,
                            detailItems = if (reset) emptyList() else it.detailItems,
                            errorMessage = msg,
                        )
                    }
                    if (reset) _events.emit(TeamPerfEvent.Toast(msg))
                    return@launch
                }
                val items = data.details?.items ?: emptyList()
                val total = data.details?.total ?: 0
                // take(10) keeps the first ten characters, the length of a yyyy-MM-dd date; a
                // missing or blank period keeps the requested dates.
                val from = data.period?.start?.take(10)?.takeIf { it.isNotBlank() } ?: state.dateFrom
                val to = data.period?.end?.take(10)?.takeIf { it.isNotBlank() } ?: state.dateTo
                _uiState.update {
                    // With a total of 45 and pages of 20, merged grows to 20, 40, then 45, so
                    // hasMoreDetails is true after pages 1 and 2 and false after page 3.
                    val merged = if (reset) items else it.detailItems + items
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        user = data.user ?: it.user,
                        summary = data.summary ?: it.summary,
                        dateFrom = from,
                        dateTo = to,
                        detailItems = merged,
                        detailsPage = page,
                        detailsTotal = total,
                        // An empty page stops paging even if the total is not reached
                        hasMoreDetails = merged.size < total && items.isNotEmpty(),
                        errorMessage = null,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation by a newer load must propagate instead of showing as a network
                // error; the replacing job resets the loading flags itself.
                throw e
            } catch (e: Exception) {
                val msg = e.message ?: "网络异常"
                _uiState.update {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        summary = if (reset) null else it.summary,
                        detailItems = if (reset) emptyList() else it.detailItems,
                        errorMessage = msg,
                    )
                }
                if (reset) _events.emit(TeamPerfEvent.Toast(msg))
            }
        }
    }

    companion object {
        private val DateFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        /**
         * Uses the system clock and default zone; atEndOfMonth gives the right last day for months
         * of 28 to 31 days.
         */
        private fun monthRange(quick: WholesaleDateQuick): Pair<String, String> {
            val ym = when (quick) {
                WholesaleDateQuick.THIS_MONTH -> YearMonth.now()
                WholesaleDateQuick.LAST_MONTH -> YearMonth.now().minusMonths(1)
            }
            return ym.atDay(1).format(DateFmt) to ym.atEndOfMonth().format(DateFmt)
        }
    }
}
