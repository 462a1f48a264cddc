/*
 * Loads a wholesale sales ranking for one date and an optional level, and publishes it as one UI
 * state flow plus a separate flow of one-shot toast events. On creation it copies the stored token
 * into TokenProvider, seeds the user's nickname and avatar from the session, and then starts both
 * the level-option request and the first ranking load. Date and level changes write the new filter
 * into state before calling refresh, so load always reads the latest filters. Each successful load
 * puts the podium in second, first, third order, builds a list sorted by rank and looks up the
 * signed-in user's own entry in it.
 */
package cn.cynetro.tenyear.ui.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.WholesaleLevelOption
import cn.cynetro.tenyear.data.model.WholesalePodiumItem
import cn.cynetro.tenyear.data.model.WholesaleRankItem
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

class SalesTopViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(SalesTopUiState())
    val uiState: StateFlow<SalesTopUiState> = _uiState.asStateFlow()

    /**
     * The flow has no replay or buffer, so a toast emitted while nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<SalesTopEvent>()
    val events: SharedFlow<SalesTopEvent> = _events.asSharedFlow()
    /**
     * Keeps the running ranking load so that the next load can cancel it.
     */
    private var loadJob: Job? = null

    init {
        // The token is set before loadLevelOptions and refresh launch their requests.
        TokenProvider.token = sessionManager.getToken()
        val user = sessionManager.getUser()
        _uiState.update {
            it.copy(
                myNickname = user?.nickname ?: "",
                myAvatar = user?.avatar
            )
        }
        loadLevelOptions()
        refresh()
    }

    fun refresh() {
        load()
    }

    fun onDateSelected(date: String) {
        // Picking the same date again does nothing, so a load already running is not cancelled and
        // restarted.
        if (date == _uiState.value.date) return
        _uiState.update { it.copy(date = date) }
        refresh()
    }

    fun showLevelSheet(show: Boolean) {
        _uiState.update { it.copy(showLevelSheet = show) }
    }

    fun selectLevel(option: WholesaleLevelOption) {
        val code = option.code.orEmpty()
        // A missing code becomes empty, which load sends as no level filter; a blank label falls
        // back to the all-levels text.
        val label = option.label.orEmpty().ifBlank { "所有级别" }
        _uiState.update {
            it.copy(
                selectedLevelCode = code,
                selectedLevelLabel = label,
                showLevelSheet = false
            )
        }
        refresh()
    }

    private fun loadLevelOptions() {
        viewModelScope.launch {
            try {
                val response = RetrofitClient.api.wholesaleLevelOptions()
                // Only code 0 changes the options; any other code or an exception leaves the list
                // and the current label as they were.
                if (response.code == 0) {
                    val items = response.data?.items.orEmpty()
                    _uiState.update { state ->
                        val selected = items.find { it.code.orEmpty() == state.selectedLevelCode }
                        state.copy(
                            levelOptions = items,
                            selectedLevelLabel = selected?.label?.takeIf { it.isNotBlank() } ?: state.selectedLevelLabel
                        )
                    }
                }
            } catch (e: Exception) {
                // Level options are optional; failures are ignored.
            }
        }
    }

    private fun load() {
        // A new date or level replaces a load still running, so its late answer is never shown.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The filters are read once here; a later change does not alter this request but
            // starts a new load.
            val state = _uiState.value
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val response = RetrofitClient.api.wholesaleSalesTop(
                    date = state.date,
                    levelCode = state.selectedLevelCode.takeIf { it.isNotBlank() },
                    topN = 50
                )
                val data = response.data
                if (response.code == 0 && data != null) {
                    val period = data.period
                    // Uses period.date if it is not blank, otherwise the first ten characters of
                    // period.start; if both are missing the requested date is kept below.
                    val normalizedDate = period?.date?.takeIf { it.isNotBlank() }
                        ?: period?.start?.take(10)
                    val podium = normalizePodium(data.podium.orEmpty())
                    val listItems = data.items.orEmpty()
                    val mergedItems = mergeRankedItems(listItems, podium)
                    val me = resolveMyRank(mergedItems)
                    // The session user supplies the nickname and avatar when the user is not in
                    // the ranking.
                    val user = sessionManager.getUser()
                    _uiState.update {
                        it.copy(
                            loading = false,
                            date = normalizedDate?.takeIf { d -> d.isNotBlank() } ?: it.date,
                            podium = podium,
                            items = listItems,
                            rankedItems = mergedItems,
                            myRank = me?.rank,
                            myNickname = me?.nickname?.takeIf { n -> n.isNotBlank() }
                                ?: (user?.nickname ?: ""),
                            myAvatar = me?.avatar ?: user?.avatar,
                            mySalesAmount = me?.salesAmount,
                            myLevelBadge = me?.levelBadge,
                            errorMessage = null
                        )
                    }
                } else {
                    // Both failure paths clear the results the same way: three vacant podium
                    // slots, empty lists and no rank, while the date, nickname and avatar are
                    // kept.
                    val msg = response.message ?: "加载失败"
                    _uiState.update {
                        it.copy(
                            loading = false,
                            podium = emptyPodium(),
                            items = emptyList(),
                            rankedItems = emptyList(),
                            myRank = null,
                            mySalesAmount = null,
                            errorMessage = msg
                        )
                    }
                    _events.emit(SalesTopEvent.Toast(msg))
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled load writes no error state or toast over the load
                // that replaced it.
                throw e
            } catch (e: Exception) {
                val msg = e.message ?: "网络异常"
                _uiState.update {
                    it.copy(
                        loading = false,
                        podium = emptyPodium(),
                        items = emptyList(),
                        rankedItems = emptyList(),
                        myRank = null,
                        mySalesAmount = null,
                        errorMessage = msg
                    )
                }
                _events.emit(SalesTopEvent.Toast(msg))
            }
        }
    }

    private fun resolveMyRank(ranked: List<WholesaleRankItem>): WholesaleRankItem? {
        val userId = sessionManager.getUser()?.id ?: return null
        // Returns null when there is no signed-in user or when no ranked userId, converted to
        // Long, equals the session id.
        return ranked.firstOrNull { it.userId?.toLong() == userId }
    }

    companion object {
        // Ordered second, first, third.
        private fun emptyPodium(): List<WholesalePodiumItem> = listOf(
            WholesalePodiumItem(rank = 2, isVacant = true),
            WholesalePodiumItem(rank = 1, isVacant = true),
            WholesalePodiumItem(rank = 3, isVacant = true)
        )

        /**
         * Takes the first item with this rank and forces its rank field to the requested value; it
         * counts as vacant if it is flagged vacant or has neither a userId nor a non-blank
         * nickname, and a missing rank yields a new vacant slot.
         */
        private fun findPodiumItem(list: List<WholesalePodiumItem>, rank: Int): WholesalePodiumItem =
            list.firstOrNull { it.rank == rank }?.let { item ->
                when {
                    item.isVacant == true -> item.copy(rank = rank, isVacant = true)
                    item.userId == null && item.nickname.isNullOrBlank() ->
                        item.copy(rank = rank, isVacant = true)
                    else -> item.copy(rank = rank, isVacant = false)
                }
            } ?: WholesalePodiumItem(rank = rank, isVacant = true)

        /**
         * Always returns exactly three slots, ranks 2, 1, 3, whatever the input holds; extra or
         * duplicate ranks are ignored.
         */
        internal fun normalizePodium(raw: List<WholesalePodiumItem>): List<WholesalePodiumItem> = listOf(
            findPodiumItem(raw, 2),
            findPodiumItem(raw, 1),
            findPodiumItem(raw, 3)
        )

        private fun mergeRankedItems(
            items: List<WholesaleRankItem>,
            podium: List<WholesalePodiumItem>
        ): List<WholesaleRankItem> {
            // A non-empty server list wins and is sorted by rank, with null ranks last.
            if (items.isNotEmpty()) {
                return items.sortedBy { it.rank ?: Int.MAX_VALUE }
            }
            // With no list, the occupied podium slots become the ranking; for example, only rank 1
            // filled gives a one-item list.
            return podium
                .filter { it.isVacant != true && (it.userId != null || !it.nickname.isNullOrBlank()) }
                .map {
                    WholesaleRankItem(
                        userId = it.userId,
                        nickname = it.nickname,
                        avatar = it.avatar,
                        inviteCode = it.inviteCode,
                        salesAmount = it.salesAmount,
                        rank = it.rank
                    )
                }
                .sortedBy { it.rank ?: Int.MAX_VALUE }
        }
    }
}
