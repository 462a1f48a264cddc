/*
 * Runs the group-buy screen: it loads an event, then pages goods for the selected tab, ticks a
 * countdown once a second, and emits one-off toast and navigation events. All screen data lives in
 * a single GroupBuyUiState flow that is replaced by copy, while transient events go through a
 * separate SharedFlow. loadGoods reads event.id from state, so goods can load only after an event
 * load has succeeded. pendingEventId and pendingEventDate record which event refresh() reloads,
 * and prevDate or nextDate moves to another event. goodsJob and countdownJob each hold at most one
 * running load and one ticker.
 */
package cn.cynetro.tenyear.ui.groupbuy

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.GroupBuyGoodsItem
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

/**
 * Negative input counts as zero. Example: 90061 seconds gives 1 day, then 3661 % 86400 / 3600 = 1
 * hour, 90061 % 3600 = 61 gives 1 minute, and 61 % 60 = 1 second.
 */
fun countdownParts(seconds: Int): CountdownParts {
    val totalSeconds = seconds.coerceAtLeast(0)
    return CountdownParts(
        days = totalSeconds / 86_400,
        hours = (totalSeconds % 86_400) / 3_600,
        minutes = (totalSeconds % 3_600) / 60,
        seconds = totalSeconds % 60,
    )
}

/**
 * Null shows a placeholder. For example, 12.0 becomes ¥12 and 12.5 becomes ¥12.50.
 */
fun formatPrice(value: Double?): String {
    if (value == null) return "--"
    // Whole amounts are shown without decimals
    return if (value % 1.0 == 0.0) {
        "¥${value.toInt()}"
    } else {
        "¥${"%.2f".format(value)}"
    }
}

/**
 * 团购专区 ViewModel：场次加载、分类切换、分页、倒计时、
 * 前/后场次切换（prev_date/next_date）、报单。
 *
 * 创建时即刷新一次。
 */
class GroupBuyViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(GroupBuyUiState())
    val uiState: StateFlow<GroupBuyUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until collectors take the event, and an event
     * emitted while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<GroupBuyEvent>()
    val events: SharedFlow<GroupBuyEvent> = _events.asSharedFlow()

    /**
     * Each starter cancels the job stored here before launching a new one, so only one countdown
     * and one goods load run at a time.
     */
    private var countdownJob: Job? = null
    private var goodsJob: Job? = null

    /** 当前场次标识（刷新时沿用；前/后场次切换时改用 prev_date/next_date）。 */
    private var pendingEventId: Int? = null
    /**
     * After every successful event load, both fields are overwritten with the server's id and
     * date.
     */
    private var pendingEventDate: String? = null

    init {
        // The session token is put into TokenProvider before refresh() issues the first request.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    /** 刷新：按当前场次标识重新加载场次及商品。 */
    fun refresh() {
        loadEvent(pendingEventId, pendingEventDate, reloadGoods = true)
    }

    /** 切换分类 Tab。 */
    fun selectTab(tab: GroupBuyTab) {
        if (_uiState.value.selectedTab == tab) return
        // Clearing items first makes the reset load below set loading to true, because loading is
        // raised only when the list is empty.
        _uiState.update { it.copy(selectedTab = tab, items = emptyList(), page = 1, hasMore = false, errorMessage = null) }
        loadGoods(reset = true)
    }

    /** 商品卡片点击：发出打开商品详情事件。 */
    fun onGoodsClick(item: GroupBuyGoodsItem) {
        // An item without a goodsId emits nothing.
        val goodsId = item.goodsId ?: return
        viewModelScope.launch { _events.emit(GroupBuyEvent.OpenGoodsDetail(goodsId)) }
    }

    /** 倒退至前一个场次（prev_date）。 */
    fun loadPrevEvent() {
        val prev = _uiState.value.event?.prevDate ?: return
        if (prev.isBlank()) return
        pendingEventDate = prev
        // The id is cleared so the event is requested by its date alone and not paired with the
        // old id.
        pendingEventId = null
        loadEvent(null, prev, reloadGoods = true)
    }

    /** 进入下一个场次（next_date）。 */
    fun loadNextEvent() {
        val next = _uiState.value.event?.nextDate ?: return
        if (next.isBlank()) return
        pendingEventDate = next
        pendingEventId = null
        loadEvent(null, next, reloadGoods = true)
    }

    /** 加载更多商品。 */
    fun loadMore() {
        val s = _uiState.value
        // Appending is refused during any load or when the last page is reached, so two appends
        // never request the same next page.
        if (s.loading || s.loadingMore || !s.hasMore) return
        if (s.event?.id == null) return
        loadGoods(reset = false)
    }

    /**
     * 报单入口：场次或商品信息缺失时提示，否则发出打开报单事件。
     */
    fun reportOrder(item: GroupBuyGoodsItem) {
        val event = _uiState.value.event
        val eventId = event?.id
        val goodsId = item.goodsId
        if (eventId == null || goodsId == null) {
            viewModelScope.launch { _events.emit(GroupBuyEvent.Toast("商品信息不完整")) }
            return
        }
        viewModelScope.launch { _events.emit(GroupBuyEvent.OpenReportOrder(eventId, item)) }
    }

    // ------- internal -------

    private fun loadEvent(eventId: Int?, eventDate: String?, reloadGoods: Boolean) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                // On the first load both arguments are null. Later calls pass the remembered id or
                // date.
                val resp = RetrofitClient.api.groupBuyEvent(eventId, eventDate)
                // A non-zero code or missing data leads to the empty state and not to an
                // exception.
                if (resp.code == 0 && resp.data != null) {
                    val evt = resp.data
                    pendingEventId = evt.id
                    pendingEventDate = evt.eventDate
                    // loading 由随后的商品加载负责清除
                    _uiState.update {
                        it.copy(
                            event = evt,
                            remainSeconds = evt.remainSeconds ?: 0
                        )
                    }
                    // The countdown restarts from the new event's remaining seconds.
                    startCountdown(evt.remainSeconds ?: 0)
                    if (reloadGoods) loadGoods(reset = true)
                } else {
                    // 无可用场次：展示空态
                    _uiState.update {
                        it.copy(
                            loading = false,
                            event = null,
                            items = emptyList(),
                            errorMessage = resp.message ?: "暂无限时团购场次"
                        )
                    }
                }
            } catch (e: Exception) {
                // A thrown failure keeps the previous event and items and only shows the message.
                _uiState.update {
                    it.copy(
                        loading = false,
                        errorMessage = e.message ?: "网络异常，请稍后重试"
                    )
                }
            }
        }
    }

    /**
     * 加载/追加商品列表。
     * reset=true 从第 1 页重新加载；没有场次时仅清除 loading。
     */
    private fun loadGoods(reset: Boolean) {
        val eventId = _uiState.value.event?.id
        if (eventId == null) {
            _uiState.update { it.copy(loading = false) }
            return
        }
        // Example: with page 2 loaded, an append asks for page 3, while a reset always asks for
        // page 1.
        val targetPage = if (reset) 1 else _uiState.value.page + 1
        // A new tab or event replaces a load still running, so its late answer is never shown.
        goodsJob?.cancel()
        goodsJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    loading = reset && it.items.isEmpty(),
                    loadingMore = !reset
                )
            }
            try {
                val resp = RetrofitClient.api.groupBuyGoodsList(
                    eventId = eventId,
                    tabType = _uiState.value.selectedTab.type,
                    page = targetPage,
                    pageSize = 10
                )
                if (resp.code == 0 && resp.data != null) {
                    val pageData = resp.data
                    val newItems = pageData.items ?: emptyList()
                    // An append adds to the items present when the answer arrives.
                    val merged = if (reset) newItems else _uiState.value.items + newItems
                    // Example: 20 of 25 items gives hasMore = true, and 25 of 25 gives false.
                    // Without a total, the merged size is used, which stops paging.
                    val total = pageData.total ?: merged.size
                    val curPage = pageData.page ?: targetPage
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            items = merged,
                            page = curPage,
                            total = total,
                            hasMore = merged.size < total,
                            errorMessage = null
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = resp.message
                        )
                    }
                    // A failed reset already shows its message through errorMessage. Only a failed append
                    // also raises a toast.
                    if (!reset) _events.emit(GroupBuyEvent.Toast(resp.message ?: "加载失败"))
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps a load cancelled by a newer one from clearing loading flags or
                // raising a network toast.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        loadingMore = false
                    )
                }
                // On a network failure errorMessage is left unchanged, so existing items stay visible.
                _events.emit(GroupBuyEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /** 每秒 -1，到 0 停。 */
    private fun startCountdown(seconds: Int) {
        countdownJob?.cancel()
        // The value is set before the loop starts because the loop reads it from state; at 0 the
        // loop ends at once.
        _uiState.update { it.copy(remainSeconds = seconds.coerceAtLeast(0)) }
        countdownJob = viewModelScope.launch {
            while (_uiState.value.remainSeconds > 0) {
                delay(1000)
                _uiState.update {
                    // Each tick takes one second off, and the count is clamped so it never goes
                    // below zero.
                    it.copy(remainSeconds = (it.remainSeconds - 1).coerceAtLeast(0))
                }
            }
        }
    }

    override fun onCleared() {
        // Stops the ticker before the view model is released.
        countdownJob?.cancel()
        super.onCleared()
    }
}
