/*
 * Drives the data page: it holds the page state and one-off events and reloads the overview
 * whenever the period changes. The init block seeds the local period list, selects this month and
 * starts the first load. selectPeriod and refresh both go through loadOverview, which cancels any
 * running load before fetching. On success, it rebuilds the periods from the server answer and
 * re-resolves the selection. It also syncs selectedRangeType and selectedDate, so a later refresh
 * repeats the period the server confirmed. On failure, it keeps the shown figures, records the
 * error and emits a toast.
 */
package cn.cynetro.tenyear.ui.data

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.StatsPeriod
import cn.cynetro.tenyear.data.model.toLargeTeamStats
import cn.cynetro.tenyear.data.model.toSelfSales
import cn.cynetro.tenyear.data.model.toTeamStats
import cn.cynetro.tenyear.data.repository.DataRepository
import cn.cynetro.tenyear.data.session.SessionManager
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DataViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionManager = SessionManager(application)
    private val repository = DataRepository()

    private val _uiState = MutableStateFlow(DataUiState())
    val uiState: StateFlow<DataUiState> = _uiState.asStateFlow()

    /**
     * Without replay, an event emitted while nothing collects is lost, and emit suspends until
     * collectors have taken it.
     */
    private val _events = MutableSharedFlow<DataPageEvent>()
    val events: SharedFlow<DataPageEvent> = _events.asSharedFlow()

    /**
     * These hold the request parameters that refresh reuses, and they are kept apart from the
     * displayed key in the state.
     */
    private var selectedRangeType: String? = null
    private var selectedDate: String? = null
    private var overviewJob: Job? = null

    init {
        // The token is stored before refresh() in this block starts the first fetch.
        TokenProvider.token = sessionManager.getToken()
        val initialPeriods = buildDataPagePeriods()
        _uiState.update {
            it.copy(
                periods = initialPeriods,
                selectedPeriodKey = initialPeriods
                    .firstOrNull { p -> p.rangeType == "this_month" }?.selectionKey()
                    ?: ""
            )
        }
        // selectedDate stays null, so the first request asks for this month without a date.
        selectedRangeType = "this_month"
        refresh()
    }

    fun refresh() {
        loadOverview(selectedRangeType, selectedDate)
    }

    fun selectPeriod(period: StatsPeriod) {
        val key = period.selectionKey()
        // The same period is ignored only when idle; while a load is running, picking it again
        // cancels and restarts that load.
        if (key == _uiState.value.selectedPeriodKey && !_uiState.value.loading) return
        selectedRangeType = period.rangeType
        // A blank date is stored as null, so the request carries no date.
        selectedDate = period.date?.takeIf { it.isNotBlank() }
        _uiState.update { it.copy(selectedPeriodKey = key) }
        loadOverview(selectedRangeType, selectedDate)
    }

    private fun loadOverview(rangeType: String?, date: String?) {
        // A new period replaces a load still running, so its late answer is never shown.
        overviewJob?.cancel()
        overviewJob = viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            repository.fetchOverview(rangeType, date)
                .onSuccess { data ->
                    Log.d(
                        TAG,
                        "statsOverview team=${Gson().toJson(data.team)} direct=${Gson().toJson(data.direct)}"
                    )
                    // Even when the server sends no periods, this yields the five local
                    // placeholders, so the list is never empty.
                    val displayPeriods = buildDataPagePeriods(data.periods.orEmpty())
                    // The server's reported period wins; otherwise the key shown before this load
                    // is kept if it is still listed.
                    val selectedKey = resolveDataPeriodKey(
                        current = data.period,
                        displayPeriods = displayPeriods,
                        fallback = _uiState.value.selectedPeriodKey
                    )
                    // If the server's own period is displayed, the next refresh uses its range and
                    // date. Otherwise, the parameters follow whichever period the resolved key
                    // points to.
                    if (data.period != null && displayPeriods.any { it.selectionKey() == data.period.selectionKey() }) {
                        selectedRangeType = data.period.rangeType
                        selectedDate = data.period.date?.takeIf { d -> d.isNotBlank() }
                    } else {
                        displayPeriods.firstOrNull { it.selectionKey() == selectedKey }?.let { period ->
                            selectedRangeType = period.rangeType
                            selectedDate = period.date?.takeIf { d -> d.isNotBlank() }
                        }
                    }
                    // A missing net profit is shown as 0.0, and the loading and error flags are
                    // cleared together with the new data.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            netIncome = data.netProfit ?: 0.0,
                            selfSales = data.toSelfSales(),
                            teamData = data.toTeamStats(),
                            largeTeamData = data.toLargeTeamStats(),
                            periods = displayPeriods,
                            selectedPeriodKey = selectedKey,
                            errorMessage = null
                        )
                    }
                }
                .onFailure {
                    // Only the flags change here, so the previous figures and periods stay on
                    // screen after a failed load.
                    _uiState.update { state ->
                    state.copy(
                            loading = false,
                            errorMessage = it.message ?: "加载失败"
                        )
                    }
                    // The toast is emitted inside the load job, so cancelling the job by choosing
                    // another period can drop it.
                    _events.emit(DataPageEvent.Toast(it.message ?: "加载失败"))
                }
        }
    }

    fun toggleAmountVisible() {
        _uiState.update { it.copy(amountVisible = !it.amountVisible) }
    }

    fun onMenuClick(key: DataMenuKey) {
        // The emit is launched because it is a suspending call and this handler is not.
        viewModelScope.launch {
            _events.emit(DataPageEvent.MenuClick(key))
        }
    }

    private companion object {
        private const val TAG = "DataViewModel"
    }
}
