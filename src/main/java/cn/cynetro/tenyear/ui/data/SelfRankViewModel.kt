/*
 * Holds the state of a paged self-rank list and reloads it whenever a filter changes. The filters
 * are a date range or a quick month, a level and an optional viewed wholesaler. Each filter setter
 * writes the new value into uiState and then calls refresh, which loads page 1. loadMore appends
 * the next page instead. load reads one snapshot of the state, calls wholesaleSelfRank, merges the
 * answer back into uiState, and emits a one-off Toast only when a page-1 load fails. The viewed
 * user id and invite code live outside uiState but are sent with every request.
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

class SelfRankViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(SelfRankUiState())
    val uiState: StateFlow<SelfRankUiState> = _uiState.asStateFlow()

    /**
     * With no replay and no buffer, a Toast emitted while nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<SelfRankEvent>()
    val events = _events.asSharedFlow()

    /** 切换视图的 WS */
    private var viewUserId: Int? = null
    /**
     * Both stay null until onSwitchWholesale sets them, and null sends the request without a
     * viewed wholesaler.
     */
    private var viewInviteCode: String? = null
    /**
     * Holds the one running load, so the next load can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * The session token is copied into TokenProvider before the level options and the first page
     * are launched, so it is in place before either request starts.
     */
    init {
        val (from, to) = monthRangePair(WholesaleDateQuick.THIS_MONTH)
        _uiState.value = SelfRankUiState().copy(
            dateFrom = from,
            dateTo = to
        )
        TokenProvider.token = sessionManager.getToken()
        loadLevelOptions()
        refresh()
    }

    fun refresh() = load(reset = true)

    fun selectThisMonth() = applyQuick(WholesaleDateQuick.THIS_MONTH, "this_month")

    fun selectLastMonth() = applyQuick(WholesaleDateQuick.LAST_MONTH, "last_month")

    fun selectDateRange(from: String, to: String) {
        // This comparison is lexical, which orders correctly only for zero-padded yyyy-MM-dd
        // strings. A reversed pair such as "…-20" to "…-05" is swapped.
        val (start, end) = if (from <= to) from to to else to to from
        _uiState.update {
            // Clearing rangeType and dateQuick means the request is driven by the explicit dates
            // alone.
            it.copy(
                dateQuick = null,
                dateFrom = start,
                dateTo = end,
                rangeType = null,
                showDatePicker = false
            )
        }
        refresh()
    }

    fun showDatePicker(show: Boolean) = _uiState.update { it.copy(showDatePicker = show) }

    fun selectLevel(code: String) {
        // Picking the already selected level does not start another load.
        if (code == _uiState.value.selectedLevelCode) return
        _uiState.update { it.copy(selectedLevelCode = code) }
        refresh()
    }

    fun showSwitchSheet(show: Boolean) = _uiState.update { it.copy(showSwitchSheet = show) }

    fun onSwitchWholesale(item: WholesaleSwitchItem) {
        viewUserId = item.userId
        viewInviteCode = item.inviteCode
        _uiState.update {
            it.copy(
                user = item.toBrief(),
                showSwitchSheet = false
            )
        }
        refresh()
    }

    fun loadMore() {
        val s = _uiState.value
        // This blocks overlapping page loads and stops once the last page is reached.
        if (s.loading || s.loadingMore || !s.hasMore) return
        load(reset = false)
    }

    /**
     * Unlike selectDateRange, this leaves the date picker's visibility unchanged.
     */
    private fun applyQuick(quick: WholesaleDateQuick, rangeType: String) {
        val (from, to) = monthRangePair(quick)
        _uiState.update {
            it.copy(
                dateQuick = quick,
                dateFrom = from,
                dateTo = to,
                rangeType = rangeType
            )
        }
        refresh()
    }

    private fun loadLevelOptions() {
        // A non-zero code or any exception leaves levelOptions as they were.
        viewModelScope.launch {
            try {
                val r = RetrofitClient.api.wholesaleLevelOptions()
                if (r.code == 0) {
                    _uiState.update { it.copy(levelOptions = r.data?.items.orEmpty()) }
                }
            } catch (_: Exception) { }
        }
    }

    private fun load(reset: Boolean) {
        // A new load replaces one still running, so a late answer never overwrites newer filters.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The snapshot is taken once, so filter changes made during the request only affect
            // the next load.
            val s = _uiState.value
            // For example, with page 2 already loaded, loadMore requests page 3.
            val nextPage = if (reset) 1 else s.page + 1
            _uiState.update {
                it.copy(
                    loading = reset,
                    loadingMore = !reset,
                    errorMessage = null
                )
            }
            try {
                val r = RetrofitClient.api.wholesaleSelfRank(
                    rangeType = s.rangeType,
                    dateFrom = s.dateFrom?.takeIf { it.isNotBlank() },
                    dateTo = s.dateTo?.takeIf { it.isNotBlank() },
                    levelCode = s.selectedLevelCode?.takeIf { it.isNotBlank() },
                    userId = viewUserId,
                    inviteCode = viewInviteCode,
                    page = nextPage,
                    pageSize = 20
                )
                val data = r.data
                if (r.code == 0 && data != null) {
                    val list = data.items.orEmpty()
                    val total = data.total ?: 0
                    val period = data.period
                    // 日期回退到请求时的筛选值
                    val from = period?.start?.take(10)?.takeIf { d -> d.isNotBlank() } ?: s.dateFrom
                    val to = period?.end?.take(10)?.takeIf { d -> d.isNotBlank() } ?: s.dateTo
                    _uiState.update {
                        val merged = if (reset) list else it.items + list
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            user = data.user ?: it.user,
                            dateFrom = from,
                            dateTo = to,
                            items = merged,
                            page = nextPage,
                            total = total,
                            hasMore = merged.size < total && list.isNotEmpty(),
                            errorMessage = null
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            items = if (reset) emptyList() else it.items,
                            errorMessage = r.message ?: "加载失败"
                        )
                    }
                    // A failed loadMore only sets errorMessage and shows no toast.
                    if (reset) _events.emit(SelfRankEvent.Toast(r.message ?: "加载失败"))
                }
            } catch (e: CancellationException) {
                // Rethrowing cancellation keeps a replaced load from falling into the general
                // catch and writing an error over the newer load's state.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        items = if (reset) emptyList() else it.items,
                        errorMessage = e.message ?: "网络异常"
                    )
                }
                if (reset) _events.emit(SelfRankEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    companion object {
        private val DateFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        private fun monthRangePair(quick: WholesaleDateQuick): Pair<String, String> {
            val ym = when (quick) {
                WholesaleDateQuick.THIS_MONTH -> YearMonth.now()
                WholesaleDateQuick.LAST_MONTH -> YearMonth.now().minusMonths(1)
            }
            // YearMonth.now() uses the device's default time zone. The pair runs from the 1st to
            // the month's last day, for example the 1st to the 30th for a 30-day month.
            return ym.atDay(1).format(DateFmt) to ym.atEndOfMonth().format(DateFmt)
        }
    }
}
