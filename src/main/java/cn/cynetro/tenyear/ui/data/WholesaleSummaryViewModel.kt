/*
 * Holds the state of the wholesaler sales-summary screen and loads it from the API: each date or
 * wholesaler change updates the StateFlow, then calls refresh, which starts the summary request
 * and the first details page side by side. Each request reads the state when its coroutine starts,
 * so it uses the range that was just set. Summary failures set errorMessage and emit a toast on
 * the events flow. Detail pages are appended by loadMoreDetails until the server total is reached.
 * The selected wholesaler's id and invite code live in private fields and are sent with every
 * request.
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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** ¥ + 两位小数 */
fun formatWholesaleMoney(value: Double?): String {
    if (value == null) return "¥0.00"
    // String.format uses the default locale and rounds to two places, so 3.456 becomes "¥3.46".
    return "¥" + String.format("%.2f", value)
}

/**
 * A null count shows as "0".
 */
fun formatWholesaleCount(value: Int?): String = (value ?: 0).toString()

class WholesaleSummaryViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    // The initial range is the current calendar month, so the first refresh already sends concrete
    // from and to dates.
    private val _uiState = MutableStateFlow(
        WholesaleSummaryUiState().copy(
            dateQuick = WholesaleDateQuick.THIS_MONTH,
            rangeType = "this_month",
            dateFrom = monthRange(WholesaleDateQuick.THIS_MONTH).first,
            dateTo = monthRange(WholesaleDateQuick.THIS_MONTH).second,
        ),
    )
    val uiState: StateFlow<WholesaleSummaryUiState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<WholesaleSummaryEvent>()
    val events = _events.asSharedFlow()

    // Both stay null until onSwitchWholesale runs; from then on every summary and details request
    // sends them.
    private var viewUserId: Int? = null
    private var viewInviteCode: String? = null

    init {
        // The stored token is copied into TokenProvider before refresh issues the first requests.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        // The two loads run as separate coroutines, and either may finish first.
        loadSummary()
        loadDetails(reset = true)
    }

    fun selectThisMonth() {
        applyQuick(WholesaleDateQuick.THIS_MONTH, "this_month")
    }

    fun selectLastMonth() {
        applyQuick(WholesaleDateQuick.LAST_MONTH, "last_month")
    }

    fun selectDateRange(from: String, to: String) {
        // Both dates are yyyy-MM-dd strings, so string order matches date order; a reversed pair
        // is swapped, and equal dates give a one-day range.
        val start = from.takeIf { it <= to } ?: to
        val end = to.takeIf { from <= to } ?: from
        _uiState.update {
            // Clearing rangeType and dateQuick leaves only the explicit dates to define the range.
            it.copy(rangeType = null, dateQuick = null, dateFrom = start, dateTo = end, showDatePicker = false)
        }
        refresh()
    }

    fun showDatePicker(show: Boolean) {
        _uiState.update { it.copy(showDatePicker = show) }
    }

    fun toggleDetailsExpanded() {
        _uiState.update { it.copy(detailsExpanded = !it.detailsExpanded) }
    }

    fun showSwitchSheet(show: Boolean) {
        _uiState.update { it.copy(showSwitchSheet = show) }
    }

    fun onSwitchWholesale(item: WholesaleSwitchItem) {
        viewUserId = item.userId
        viewInviteCode = item.inviteCode
        _uiState.update { it.copy(user = item.toBrief(), showSwitchSheet = false) }
        refresh()
    }

    fun loadMoreDetails() {
        val s = _uiState.value
        // This guard stops a second page request while a reset or another page is in flight, and
        // stops paging after the last page.
        if (s.loadingMore || s.detailsLoading || !s.hasMoreDetails) return
        loadDetails(reset = false)
    }

    fun onMetricTip(message: String) {
        // emit suspends, so it runs in a coroutine; a toast emitted while no collector is
        // subscribed is not delivered.
        viewModelScope.launch { _events.emit(WholesaleSummaryEvent.Toast(message)) }
    }

    private fun applyQuick(quick: WholesaleDateQuick, rangeType: String) {
        val (from, to) = monthRange(quick)
        _uiState.update {
            it.copy(dateQuick = quick, rangeType = rangeType, dateFrom = from, dateTo = to)
        }
        refresh()
    }

    private fun loadSummary() {
        viewModelScope.launch {
            // The snapshot is taken before the loading flag is set, and it supplies the request
            // parameters.
            val s = _uiState.value
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val res = RetrofitClient.api.wholesaleSummary(
                    rangeType = s.rangeType,
                    dateFrom = s.dateFrom.takeIf { it.isNotBlank() },
                    dateTo = s.dateTo.takeIf { it.isNotBlank() },
                    userId = viewUserId,
                    inviteCode = viewInviteCode,
                )
                // A non-zero code or a missing payload counts as failure; the message falls back
                // to a default text.
                if (res.code != 0 || res.data == null) {
                    _uiState.update { it.copy(loading = false, errorMessage = res.message ?: "加载失败") }
                    _events.emit(WholesaleSummaryEvent.Toast(res.message ?: "加载失败"))
                    return@launch
                }
                val data = res.data
                val period = data.period
                // The server-reported period wins; otherwise keep the dates the request was made with.
                _uiState.update {
                    it.copy(
                        loading = false,
                        user = data.user ?: it.user,
                        summary = data.summary,
                        dateFrom = period?.start?.take(10)?.takeIf { d -> d.isNotBlank() } ?: s.dateFrom,
                        dateTo = period?.end?.take(10)?.takeIf { d -> d.isNotBlank() } ?: s.dateTo,
                        errorMessage = null,
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false, errorMessage = e.message ?: "网络异常") }
                _events.emit(WholesaleSummaryEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    private fun loadDetails(reset: Boolean) {
        viewModelScope.launch {
            val s = _uiState.value
            // A reset always asks for page 1; otherwise it asks for the page after the last one
            // loaded.
            val page = if (reset) 1 else s.detailsPage + 1
            _uiState.update {
                // A reset shows the main details spinner, and a later page shows the load-more
                // indicator.
                it.copy(detailsLoading = reset, loadingMore = !reset)
            }
            try {
                val res = RetrofitClient.api.wholesaleDetails(
                    rangeType = s.rangeType,
                    dateFrom = s.dateFrom.takeIf { it.isNotBlank() },
                    dateTo = s.dateTo.takeIf { it.isNotBlank() },
                    userId = viewUserId,
                    inviteCode = viewInviteCode,
                    page = page,
                    pageSize = 20,
                )
                // Only a failed reset shows a toast; a failed later page keeps detailsPage
                // unchanged, so the next loadMoreDetails asks for the same page again.
                if (res.code != 0) {
                    _uiState.update { it.copy(detailsLoading = false, loadingMore = false) }
                    if (reset) _events.emit(WholesaleSummaryEvent.Toast(res.message ?: "明细加载失败"))
                    return@launch
                }
                val data = res.data
                val items = data?.items ?: emptyList()
                val total = data?.total ?: 0
                _uiState.update { cur ->
                    val merged = if (reset) items else cur.detailItems + items
                    cur.copy(
                        detailsLoading = false,
                        loadingMore = false,
                        detailItems = merged,
                        detailsPage = page,
                        detailsTotal = total,
                        hasMoreDetails = merged.size < total && items.isNotEmpty(),
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(detailsLoading = false, loadingMore = false) }
                if (reset) _events.emit(WholesaleSummaryEvent.Toast(e.message ?: "明细加载失败"))
            }
        }
    }

    companion object {
        private val DateFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        /**
         * The range runs from the first to the last day of the month on the system clock;
         * LAST_MONTH in January gives the previous December.
         */
        private fun monthRange(quick: WholesaleDateQuick): Pair<String, String> {
            val ym = when (quick) {
                WholesaleDateQuick.THIS_MONTH -> YearMonth.now()
                WholesaleDateQuick.LAST_MONTH -> YearMonth.now().minusMonths(1)
            }
            val from = ym.atDay(1).format(DateFmt)
            val to = ym.atEndOfMonth().format(DateFmt)
            return from to to
        }
    }
}
