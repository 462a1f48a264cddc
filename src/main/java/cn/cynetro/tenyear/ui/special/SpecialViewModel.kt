/*
 * Backs the screen for one special: refresh() loads the special's detail and then its first page
 * of goods, loadMore() appends later pages, and a one-second countdown ticks down the special and
 * each goods item. All results meet in the single _uiState flow, which each coroutine changes
 * through update so concurrent writers do not lose changes. loadDetail starts the countdown, and
 * loadGoods restarts it if it has stopped. goodsJob and countdownJob hold the running jobs, and
 * each is cancelled before it is replaced, so only one of each runs. One-shot navigation and toast
 * messages go out through events.
 */
package cn.cynetro.tenyear.ui.special

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.SpecialDetailData
import cn.cynetro.tenyear.data.model.SpecialGoodsItem
import cn.cynetro.tenyear.data.model.SpecialGoodsListData
import cn.cynetro.tenyear.data.session.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SpecialViewModel(
    application: Application,
    private val specialId: Int,
) : AndroidViewModel(application) {
    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(SpecialUiState(specialId = specialId))
    val uiState: StateFlow<SpecialUiState> = _uiState.asStateFlow()

    /**
     * Has no replay and no buffer, so emit suspends until current collectors take the event, and
     * an event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<SpecialEvent>()
    val events: SharedFlow<SpecialEvent> = _events.asSharedFlow()

    private var countdownJob: Job? = null
    private var goodsJob: Job? = null

    init {
        // Assigned before the first refresh() so it is already set when the loads start.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // On success loadDetail leaves loading true; the goods load that follows is what
            // clears it.
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            loadDetail()
            loadGoods(refresh = true)
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // The goodsJob check covers a load that has launched but has not yet set loadingMore.
        if (state.loading || state.loadingMore || !state.hasMore || goodsJob?.isActive == true) return
        loadGoods(refresh = false)
    }

    fun onGoodsClick(item: SpecialGoodsItem) {
        // Items without a goodsId are ignored without any message.
        val goodsId = item.goodsId ?: return
        viewModelScope.launch {
            _events.emit(SpecialEvent.OpenGoodsDetail(goodsId))
        }
    }

    /**
     * Opens the same goods detail as a click; only a missing goodsId is handled differently, with
     * a toast.
     */
    fun onReportOrder(item: SpecialGoodsItem) {
        if (item.goodsId == null) {
            viewModelScope.launch { _events.emit(SpecialEvent.Toast("商品信息不完整")) }
            return
        }
        viewModelScope.launch {
            _events.emit(SpecialEvent.OpenGoodsDetail(item.goodsId))
        }
    }

    /**
     * Catches every Exception, so any failure ends as an error message in state rather than a
     * thrown error.
     */
    private suspend fun loadDetail() {
        try {
            val res = RetrofitClient.api.specialDetail(specialId)
            if (res.code == 0 && res.data != null) {
                val detail = res.data
                _uiState.update {
                    it.copy(
                        detail = detail,
                        remainSeconds = detail.remainSeconds ?: 0,
                    )
                }
                startCountdown(detail.remainSeconds ?: 0)
            } else {
                _uiState.update {
                    it.copy(
                        loading = false,
                        errorMessage = res.message ?: "专场不存在或已停用",
                    )
                }
            }
        } catch (e: Exception) {
            _uiState.update {
                it.copy(loading = false, errorMessage = e.message ?: "网络异常")
            }
        }
    }

    private fun loadGoods(refresh: Boolean) {
        val current = _uiState.value
        // For example, with page 2 loaded, loadMore requests page 3, while a refresh always
        // requests page 1.
        val targetPage = if (refresh) 1 else current.page + 1

        // A refresh replaces a load still running, so an older page is never appended to it.
        goodsJob?.cancel()
        goodsJob = viewModelScope.launch {
            // The full-screen loading flag is only kept for a refresh with no items yet, so a
            // refresh over an existing list keeps showing it.
            _uiState.update {
                it.copy(
                    loading = refresh && it.items.isEmpty(),
                    loadingMore = !refresh,
                )
            }

            try {
                val res = RetrofitClient.api.specialGoodsList(
                    specialId = specialId,
                    page = targetPage,
                    pageSize = 10,
                )
                if (res.code == 0 && res.data != null) {
                    val data = res.data
                    val list = data.items.orEmpty()
                    val merged = if (refresh) list else (_uiState.value.items + list)
                    // Without a server total, the merged size is used, so hasMore becomes false;
                    // for example, 10 items and no total means no further pages.
                    val total = data.total ?: merged.size
                    _uiState.update {
                        // A detail error stays visible while detail is still null; otherwise a
                        // successful page clears the message.
                        it.copy(
                            items = merged,
                            page = data.page ?: targetPage,
                            total = total,
                            hasMore = merged.size < total,
                            loading = false,
                            loadingMore = false,
                            errorMessage = if (it.detail == null) it.errorMessage else null,
                        )
                    }
                    // Goods that arrive after the countdown has stopped still tick.
                    if (countdownJob?.isActive != true) startCountdown(_uiState.value.remainSeconds)
                } else {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = it.errorMessage ?: res.message,
                        )
                    }
                    // Only load-more failures toast; a refresh failure is left to errorMessage.
                    if (!refresh) _events.emit(SpecialEvent.Toast(res.message ?: "加载失败"))
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer refresh ends silently instead of
                // toasting.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false, loadingMore = false) }
                _events.emit(SpecialEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * Items whose remainSeconds is null or already zero are left unchanged. For example, with the
     * special at 0 and one item at 2, the loop ticks twice and then stops.
     */
    private fun startCountdown(seconds: Int) {
        countdownJob?.cancel()
        _uiState.update { it.copy(remainSeconds = seconds.coerceAtLeast(0)) }

        countdownJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                _uiState.update { state ->
                    state.copy(
                        remainSeconds = (state.remainSeconds - 1).coerceAtLeast(0),
                        items = state.items.map { item ->
                            val itemRemain = item.remainSeconds
                            if (itemRemain != null && itemRemain > 0) {
                                item.copy(remainSeconds = (itemRemain - 1).coerceAtLeast(0))
                            } else {
                                item
                            }
                        },
                    )
                }
                // Stop once the special and every item have run out
                if (_uiState.value.remainSeconds <= 0 &&
                    _uiState.value.items.none { (it.remainSeconds ?: 0) > 0 }
                ) {
                    break
                }
            }
        }
    }

    override fun onCleared() {
        // viewModelScope is also cancelled when the ViewModel is cleared; this cancels the
        // countdown explicitly first.
        countdownJob?.cancel()
        super.onCleared()
    }
}
