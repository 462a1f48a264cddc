/*
 * Backs the order list screen. It keeps one OrderUiState in a StateFlow and sends one-off actions
 * (toasts, navigation, copy, share, file opening) through a SharedFlow of OrderEvent. Orders are
 * fetched page by page for the applied filter and the selected tab. The filter sheet edits a
 * separate draft, which becomes the applied filter only in applyFilter or resetFilter. Deletion
 * goes through a pending item and a confirm step. Exporting, the export task list and task
 * downloads each run as their own flow with their own flags, and loadJob and tasksJob let a new
 * list load replace one that is still running.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.ExportTaskDelRequest
import cn.cynetro.tenyear.data.model.ExportTaskItem
import cn.cynetro.tenyear.data.model.OrderDeleteRequest
import cn.cynetro.tenyear.data.model.OrderExportRequest
import cn.cynetro.tenyear.data.model.OrderListItem
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem
import cn.cynetro.tenyear.data.model.canEditReport
import cn.cynetro.tenyear.data.model.canShowDelete
import cn.cynetro.tenyear.data.model.resolveOrderId
import cn.cynetro.tenyear.data.model.resolveOrderNo
import cn.cynetro.tenyear.data.session.SessionManager
import java.time.LocalDate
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

/**
 * Every public action either updates _uiState in place or launches a coroutine in viewModelScope.
 * That scope is cancelled when the ViewModel is cleared, which ends any request still in flight.
 */
class OrderViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Supplies the saved token in init and the signed-in user that defaultFilter turns into the
     * default wholesale selection.
     */
    private val sessionManager = SessionManager(application)

    /**
     * Formats dates as yyyy-MM-dd for dateFrom and dateTo, which are sent to the order list and
     * export endpoints as they are.
     */
    private val apiDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    private val _uiState = MutableStateFlow(OrderUiState())
    val uiState: StateFlow<OrderUiState> = _uiState.asStateFlow()

    /**
     * Has no replay and no buffer, so emit suspends until collectors take the event, and an event
     * sent while nothing collects is dropped. This is why every emit below runs inside its own
     * launch.
     */
    internal val _events = MutableSharedFlow<OrderEvent>()
    val events: SharedFlow<OrderEvent> = _events.asSharedFlow()
    /**
     * Holds the current order page load. loadOrders cancels it before starting another, and
     * loadMore refuses to start while it is active.
     */
    private var loadJob: Job? = null
    /**
     * Plays the same role as loadJob, but for the export task list.
     */
    private var tasksJob: Job? = null

    /**
     * The token is set and the default filter stored before refresh(), because loadOrders reads
     * the filter from the state when it builds the first request.
     */
    init {
        TokenProvider.token = sessionManager.getToken()
        val defaultFilter = defaultFilter(OrderDateQuick.LAST_7)
        _uiState.update { it.copy(filter = defaultFilter, draftFilter = defaultFilter) }
        refresh()
    }

    fun refresh() = loadOrders(refresh = true)

    /**
     * Choosing the tab that is already selected does nothing, so it causes no reload. Any other
     * tab restarts at page 1.
     */
    fun selectTab(tab: OrderFulfillTab) {
        if (_uiState.value.selectedTab == tab) return
        _uiState.update { it.copy(selectedTab = tab) }
        loadOrders(refresh = true)
    }

    /**
     * Opening the sheet copies the applied filter into the draft, so edits left unapplied in an
     * earlier session are thrown away. Closing the sheet leaves the draft alone, and the next
     * opening overwrites it.
     */
    fun showFilterSheet(show: Boolean) {
        _uiState.update {
            if (show) {
                it.copy(
                    showFilterSheet = true,
                    draftFilter = it.filter,
                    showWholesalePicker = false,
                )
            } else {
                it.copy(showFilterSheet = false, showWholesalePicker = false)
            }
        }
    }

    /**
     * Changes only draftFilter. The applied filter and the list stay as they are until applyFilter
     * runs.
     */
    fun updateDraft(transform: OrderFilterState.() -> OrderFilterState) {
        _uiState.update { it.copy(draftFilter = it.draftFilter.transform()) }
    }

    fun onDraftOrderNo(value: String) = updateDraft { copy(orderNo = value) }

    fun onDraftReceiverName(value: String) = updateDraft { copy(receiverName = value) }

    // Keeps digits only, at most 11 of them.
    fun onDraftReceiverMobile(value: String) =
        updateDraft { copy(receiverMobile = value.filter { c -> c.isDigit() }.take(11)) }

    fun onDraftGoodsName(value: String) = updateDraft { copy(goodsName = value) }

    fun onDraftIncludeSubordinates(include: Boolean) =
        updateDraft { copy(includeSubordinates = include) }

    /**
     * Replaces both dates with the quick range computed for today and marks that quick option as
     * the chosen one.
     */
    fun onDraftDateQuick(quick: OrderDateQuick) {
        updateDraft { withDateQuick(this, quick) }
    }

    /**
     * Clears dateQuick, so no quick option is marked once the user picks an explicit range.
     */
    fun onDraftDateRange(from: String, to: String) {
        updateDraft {
            copy(dateFrom = from, dateTo = to, dateQuick = null)
        }
    }

    /**
     * Only showing the picker triggers a fetch, and that fetch asks for a single page of 100. The
     * options list is therefore never longer than 100, and hiding the picker keeps the list
     * already loaded.
     */
    fun showWholesalePicker(show: Boolean) {
        _uiState.update { it.copy(showWholesalePicker = show) }
        // The picker lists the signed-in user and the team (wholesale/switchList).
        if (show) viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.wholesaleSwitchList(page = 1, pageSize = 100)
                // Missing data or items give an empty option list rather than leaving the old one
                // in place.
                if (resp.code == 0) _uiState.update { it.copy(wholesaleOptions = resp.data?.items.orEmpty()) }
                else _events.emit(OrderEvent.Toast(resp.message ?: "加载失败"))
            } catch (e: Exception) {
                _events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * The display name falls back to the invite code when the nickname is null or blank, and to an
     * empty string when both are missing. The picker closes, but the filter sheet stays open.
     */
    fun onSelectWholesale(item: WholesaleSwitchItem) {
        updateDraft {
            copy(
                wholesaleUserId = item.userId,
                wholesaleInviteCode = item.inviteCode,
                wholesaleNickname = item.nickname?.takeIf { it.isNotBlank() } ?: item.inviteCode.orEmpty(),
            )
        }
        _uiState.update { it.copy(showWholesalePicker = false) }
    }

    /**
     * Setting the id and invite code to null means loadOrders and the export later send no user or
     * invite code at all.
     */
    fun clearWholesale() {
        updateDraft {
            copy(wholesaleUserId = null, wholesaleInviteCode = null, wholesaleNickname = "")
        }
    }

    /**
     * The draft is read before the update, and the load runs after it, so the request is built
     * from the new filter.
     */
    fun applyFilter() {
        val draft = _uiState.value.draftFilter
        _uiState.update {
            it.copy(
                filter = draft,
                showFilterSheet = false,
                showWholesalePicker = false,
            )
        }
        loadOrders(refresh = true)
    }

    /**
     * Resets to the default filter rather than an empty one, so the signed-in user becomes the
     * wholesale selection again and the range returns to the last 7 days.
     */
    fun resetFilter() {
        val filter = defaultFilter(OrderDateQuick.LAST_7)
        _uiState.update {
            it.copy(filter = filter, draftFilter = filter, showFilterSheet = false, showWholesalePicker = false)
        }
        loadOrders(refresh = true)
    }

    /**
     * Refuses while a first load, a page load or any order job is still running, or when the last
     * response showed there are no more items. Without these checks the same page could be
     * appended twice.
     */
    fun loadMore() {
        val s = _uiState.value
        if (s.loading || s.loadingMore || !s.hasMore || loadJob?.isActive == true) return
        loadOrders(refresh = false)
    }

    /**
     * Opening needs either a resolved id or a resolved order number, and both are passed on. If
     * neither resolves, only a toast is shown.
     */
    fun onOrderClick(item: OrderListItem) {
        val lookupId = item.resolveOrderId()
        val lookupNo = item.resolveOrderNo()
        if (lookupId == null && lookupNo == null) {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("无法打开订单详情")) }
            return
        }
        viewModelScope.launch {
            _events.emit(
                OrderEvent.OpenDetail(orderId = lookupId, orderNo = lookupNo),
            )
        }
    }

    /**
     * Surrounding spaces are trimmed off. A null or blank number emits nothing.
     */
    fun onCopyOrderNo(orderNo: String?) {
        val text = orderNo?.trim().orEmpty()
        if (text.isEmpty()) return
        viewModelScope.launch { _events.emit(OrderEvent.CopyText(text)) }
    }

    /**
     * Builds four lines of text: the order code, the product, the quantity and the total. A
     * missing quantity counts as 1, and the price comes from amountRetail, or from retailPrice
     * when amountRetail is null.
     */
    fun onShareOrder(item: OrderListItem) {
        val no = item.orderNo.orEmpty()
        val title = item.goods?.title.orEmpty()
        val qty = item.qty ?: 1
        val total = formatOrderPrice(item.amountRetail ?: item.retailPrice)
        val text = buildString {
            append("订单编码：").append(no).append('\n')
            append("商品：").append(title).append('\n')
            append("数量：").append(qty).append("件\n")
            append("总金额：").append(total)
        }
        viewModelScope.launch { _events.emit(OrderEvent.ShareOrder(text)) }
    }

    /**
     * Only items that canShowDelete accepts become pending. The pending item is what
     * confirmDeleteOrder later deletes.
     */
    fun requestDeleteOrder(item: OrderListItem) {
        if (!item.canShowDelete()) {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("当前订单不可删除")) }
            return
        }
        _uiState.update { it.copy(pendingDeleteItem = item) }
    }

    /**
     * The confirm step cannot be dismissed while a delete request is running, so the pending item
     * stays set until that request ends.
     */
    fun dismissDeleteConfirm() {
        if (_uiState.value.deleting) return
        _uiState.update { it.copy(pendingDeleteItem = null) }
    }

    /**
     * Does nothing when no item is pending or a delete is already running. The request sends
     * whichever of the id and order number resolved.
     */
    fun confirmDeleteOrder() {
        val pending = _uiState.value.pendingDeleteItem ?: return
        if (_uiState.value.deleting) return
        val lookupId = pending.resolveOrderId()
        val lookupNo = pending.resolveOrderNo()
        if (lookupId == null && lookupNo == null) {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("无法删除该订单")) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(deleting = true) }
            try {
                val resp = RetrofitClient.api.orderDelete(
                    OrderDeleteRequest(orderId = lookupId, orderNo = lookupNo),
                )
                if (resp.code == 0) {
                    // Removes every listed item that matches the deleted id or the deleted number,
                    // ignoring a key that was null. total still drops by exactly 1 and never goes
                    // below 0, so a total of 0 stays 0.
                    _uiState.update { state ->
                        state.copy(
                            items = state.items.filterNot { item ->
                                val id = item.resolveOrderId()
                                val no = item.resolveOrderNo()
                                (lookupId != null && id == lookupId) ||
                                    (lookupNo != null && no == lookupNo)
                            },
                            total = (state.total - 1).coerceAtLeast(0),
                            pendingDeleteItem = null,
                            deleting = false,
                        )
                    }
                    _events.emit(OrderEvent.Toast(resp.message ?: "删除成功"))
                } else {
                    // On failure the pending item is kept, so the confirm step stays open and can
                    // be tried again.
                    _uiState.update { it.copy(deleting = false) }
                    _events.emit(OrderEvent.Toast(resp.message ?: "删除失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(deleting = false) }
                _events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * Only opens the menu. Exporting and the task sheet start from the menu's own actions.
     */
    fun onExportFabClick() {
        _uiState.update { it.copy(showExportMenu = true) }
    }

    fun dismissExportMenu() {
        _uiState.update { it.copy(showExportMenu = false) }
    }

    fun dismissTaskSheet() {
        _uiState.update { it.copy(showTaskSheet = false) }
    }

    /**
     * Closes the menu and opens the sheet in one update, then loads the first page of tasks.
     */
    fun openTaskSheet() {
        _uiState.update { it.copy(showExportMenu = false, showTaskSheet = true) }
        loadExportTasks(refresh = true)
    }

    /**
     * The exporting flag blocks a second export while one is running. The request uses the applied
     * filter, not the draft, with the same trimming and blank-to-null rules as loadOrders.
     */
    fun exportCurrentFilters() {
        if (_uiState.value.exporting) return
        viewModelScope.launch {
            _uiState.update { it.copy(exporting = true) }
            try {
                val s = _uiState.value
                val req = OrderExportRequest(
                    status = s.selectedTab.status,
                    orderNo = s.filter.orderNo.trim().ifEmpty { null },
                    receiverName = s.filter.receiverName.trim().ifEmpty { null },
                    receiverMobile = s.filter.receiverMobile.trim().ifEmpty { null },
                    goodsName = s.filter.goodsName.trim().ifEmpty { null },
                    wholesaleUserId = s.filter.wholesaleUserId,
                    wholesaleInviteCode = s.filter.wholesaleInviteCode?.takeIf { it.isNotBlank() },
                    includeSubordinates = if (s.filter.includeSubordinates) 1 else 0,
                    dateRangeFrom = s.filter.dateFrom.takeIf { it.isNotBlank() },
                    dateRangeTo = s.filter.dateTo.takeIf { it.isNotBlank() },
                )
                val resp = RetrofitClient.api.orderExport(req)
                // A success code with null data counts as a failure. On success the menu closes,
                // and the file is opened only if the returned URL is not blank.
                if (resp.code == 0 && resp.data != null) {
                    _uiState.update { it.copy(exporting = false, showExportMenu = false) }
                    _events.emit(OrderEvent.Toast(resp.message ?: "导出成功"))
                    resp.data.fileUrl?.takeIf { url -> url.isNotBlank() }?.let { url ->
                        _events.emit(OrderEvent.OpenFileUrl(url))
                    }
                } else {
                    // On failure the menu stays open so the user can try again.
                    _uiState.update { it.copy(exporting = false) }
                    _events.emit(OrderEvent.Toast(resp.message ?: "导出失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(exporting = false) }
                _events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun refreshExportTasks() = loadExportTasks(refresh = true)

    /**
     * Uses the same guards as loadMore, applied to the task list flags and tasksJob.
     */
    fun loadMoreExportTasks() {
        val s = _uiState.value
        if (s.tasksLoading || s.tasksLoadingMore || !s.tasksHasMore || tasksJob?.isActive == true) return
        loadExportTasks(refresh = false)
    }

    /**
     * A null id or one that is not positive is rejected with a toast. A stored non-blank fileUrl
     * is opened directly, with no request.
     */
    fun downloadExportTask(item: ExportTaskItem) {
        val id = item.id?.takeIf { it > 0 } ?: run {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("任务无效")) }
            return
        }
        val existingUrl = item.fileUrl?.takeIf { it.isNotBlank() }
        if (existingUrl != null) {
            viewModelScope.launch { _events.emit(OrderEvent.OpenFileUrl(existingUrl)) }
            return
        }
        // No file yet: ask the server for the task's file.
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.exportTaskDownload(id)
                if (resp.code == 0 && resp.data != null) {
                    val url = resp.data.fileUrl?.takeIf { it.isNotBlank() }
                    if (url != null) {
                        _events.emit(OrderEvent.OpenFileUrl(url))
                    } else {
                        _events.emit(OrderEvent.Toast("文件地址为空"))
                    }
                } else {
                    _events.emit(OrderEvent.Toast(resp.message ?: "获取文件失败"))
                }
            } catch (e: Exception) {
                _events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * Uses the same positive-id rule as downloadExportTask.
     */
    fun deleteExportTask(item: ExportTaskItem) {
        val id = item.id?.takeIf { it > 0 } ?: run {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("任务无效")) }
            return
        }
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.exportTaskDel(ExportTaskDelRequest(id))
                if (resp.code == 0) {
                    // Drops the task locally and sets hasMore to false, so loadMoreExportTasks
                    // stays idle until the page-1 reload started below replaces the list.
                    _uiState.update { state ->
                        val next = state.exportTasks.filterNot { it.id == id }
                        state.copy(
                            exportTasks = next,
                            tasksPage = 1,
                            tasksHasMore = false,
                        )
                    }
                    loadExportTasks(refresh = true)
                    _events.emit(OrderEvent.Toast(resp.message ?: "删除成功"))
                } else {
                    _events.emit(OrderEvent.Toast(resp.message ?: "删除失败"))
                }
            } catch (e: Exception) {
                _events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * Fetches pages of 10 order exports. A refresh asks for page 1, and otherwise the page after
     * tasksPage is requested. The full-screen tasksLoading flag is set only when a refresh starts
     * with an empty list, so a refresh over existing tasks keeps them visible.
     */
    internal fun loadExportTasks(refresh: Boolean) {
        val nextPage = if (refresh) 1 else _uiState.value.tasksPage + 1
        tasksJob?.cancel()
        tasksJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    tasksLoading = refresh && it.exportTasks.isEmpty(),
                    tasksLoadingMore = !refresh,
                )
            }
            try {
                val resp = RetrofitClient.api.exportTaskList(
                    page = nextPage,
                    pageSize = 10,
                    exportType = "order",
                )
                if (resp.code == 0 && resp.data != null) {
                    val d = resp.data
                    val items = d.items.orEmpty()
                    // Unlike loadOrders, the list being appended to is read when the response
                    // arrives, so it includes any local removal made while the request ran.
                    val merged = if (refresh) items else _uiState.value.exportTasks + items
                    // When the server gives no total, the merged size is used, which makes
                    // tasksHasMore false. For example, with a total of 25, the first page gives 10
                    // < 25, so more pages remain, and the third page gives 25 < 25, so none
                    // remain.
                    val total = d.total ?: merged.size
                    _uiState.update {
                        it.copy(
                            exportTasks = merged,
                            tasksPage = d.page ?: nextPage,
                            tasksHasMore = merged.size < total,
                            tasksLoading = false,
                            tasksLoadingMore = false,
                        )
                    }
                } else {
                    _uiState.update { it.copy(tasksLoading = false, tasksLoadingMore = false) }
                    _events.emit(OrderEvent.Toast(resp.message ?: "加载任务失败"))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(tasksLoading = false, tasksLoadingMore = false) }
                _events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * Only a positive aftersaleId opens the aftersale detail. Any other value shows a toast.
     */
    fun onViewAftersale(item: OrderListItem) {
        val aid = item.aftersaleId
        if (aid != null && aid > 0) {
            viewModelScope.launch { _events.emit(OrderEvent.OpenAftersaleDetail(aid)) }
        } else {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("暂无售后单")) }
        }
    }

    /**
     * Needs a positive resolved order id. Unlike opening the detail, an order number alone is not
     * enough.
     */
    fun onApplyAftersale(item: OrderListItem) {
        val id = item.resolveOrderId()
        if (id != null && id > 0) {
            viewModelScope.launch { _events.emit(OrderEvent.OpenAftersaleApply(id)) }
        } else {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("无法申请售后")) }
        }
    }

    /**
     * Sends the same OpenDetail event as tapping the order.
     */
    fun onViewLogistics(item: OrderListItem) {
        onOrderClick(item)
    }

    /**
     * Edit address and edit report are both gated by canEditReport and show the same toast when it
     * refuses.
     */
    fun onEditAddress(item: OrderListItem) {
        if (!item.canEditReport()) {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("已截单，无法编辑报单")) }
            return
        }
        viewModelScope.launch { _events.emit(OrderEvent.OpenEditAddress(item)) }
    }

    fun onEditReport(item: OrderListItem) {
        if (!item.canEditReport()) {
            viewModelScope.launch { _events.emit(OrderEvent.Toast("已截单，无法编辑报单")) }
            return
        }
        viewModelScope.launch { _events.emit(OrderEvent.OpenEditReport(item)) }
    }

    /**
     * Seeds the wholesale selection from the signed-in user. A blank invite code becomes null, and
     * the display name falls back from the nickname to the invite code and then to an empty
     * string. Without a user, all three stay empty.
     */
    private fun defaultFilter(quick: OrderDateQuick = OrderDateQuick.LAST_7): OrderFilterState {
        val user = sessionManager.getUser()
        return withDateQuick(
            OrderFilterState(
                wholesaleUserId = user?.id?.toInt(),
                wholesaleInviteCode = user?.inviteCode?.takeIf { it.isNotBlank() },
                wholesaleNickname = user?.nickname?.takeIf { it.isNotBlank() }
                    ?: user?.inviteCode.orEmpty(),
            ),
            quick,
        )
    }

    /**
     * Both ends include today. LAST_7 starts six days back, so when today is day 10 of a month the
     * range runs from day 4 to day 10, and near the start of a month it reaches into the previous
     * one. THIS_MONTH starts on day 1.
     */
    private fun withDateQuick(base: OrderFilterState, quick: OrderDateQuick): OrderFilterState {
        val today = LocalDate.now()
        val (from, to) = when (quick) {
            OrderDateQuick.TODAY -> today to today
            OrderDateQuick.LAST_7 -> today.minusDays(6) to today
            OrderDateQuick.THIS_MONTH -> today.withDayOfMonth(1) to today
        }
        return base.copy(
            dateQuick = quick,
            dateFrom = from.format(apiDateFormatter),
            dateTo = to.format(apiDateFormatter),
        )
    }

    private fun loadOrders(refresh: Boolean) {
        // Page 1 on refresh, otherwise the page after the last one loaded.
        val nextPage = if (refresh) 1 else _uiState.value.page + 1
        // A new tab, filter or refresh replaces a load still running, so its late answer is never shown.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The full-screen loading flag is set only when a refresh starts with no items. A
            // refresh clears the old error, and loading more keeps it.
            _uiState.update {
                it.copy(
                    loading = refresh && it.items.isEmpty(),
                    loadingMore = !refresh,
                    errorMessage = if (refresh) null else it.errorMessage,
                )
            }
            try {
                // The state is read after the update above, so on loading more s.items is the list
                // that gets the new page appended.
                val s = _uiState.value
                val resp = RetrofitClient.api.orderList(
                    fulfillStatus = s.selectedTab.status,
                    orderNo = s.filter.orderNo.trim().ifEmpty { null },
                    receiverName = s.filter.receiverName.trim().ifEmpty { null },
                    receiverMobile = s.filter.receiverMobile.trim().ifEmpty { null },
                    goodsName = s.filter.goodsName.trim().ifEmpty { null },
                    userId = s.filter.wholesaleUserId,
                    inviteCode = s.filter.wholesaleInviteCode?.takeIf { it.isNotBlank() },
                    includeSubordinates = if (s.filter.includeSubordinates) 1 else 0,
                    dateFrom = s.filter.dateFrom.takeIf { it.isNotBlank() },
                    dateTo = s.filter.dateTo.takeIf { it.isNotBlank() },
                    page = nextPage,
                    pageSize = 10,
                )
                if (resp.code == 0 && resp.data != null) {
                    val d = resp.data
                    val items = d.items.orEmpty()
                    val merged = if (refresh) items else s.items + items
                    // A missing total falls back to the merged size, which turns hasMore off. This
                    // uses the same counting as the task list: with a total of 25 and pages of 10,
                    // the third page makes hasMore false.
                    val total = d.total ?: merged.size
                    _uiState.update {
                        it.copy(
                            items = merged,
                            page = d.page ?: nextPage,
                            total = total,
                            hasMore = merged.size < total,
                            loading = false,
                            loadingMore = false,
                            errorMessage = null,
                        )
                    }
                } else {
                    // A failed refresh reports only through errorMessage, which may be null. A
                    // failed page load also shows a toast.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = resp.message,
                        )
                    }
                    if (!refresh) _events.emit(OrderEvent.Toast(resp.message ?: "加载失败"))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // After a network error, errorMessage is left as it was, and a toast is shown
                // instead.
                _uiState.update { it.copy(loading = false, loadingMore = false) }
                _events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }
}
