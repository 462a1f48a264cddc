/*
 * Loads one order's detail by id or by order number, then fetches logistics and merges them into
 * the loaded detail when the order has a tracking number. Screen state lives in one StateFlow, and
 * toasts, copy, share, navigation and delete results go out as one-shot events on a SharedFlow.
 * User actions read the detail already in state and fall back to the constructor arguments or emit
 * a toast when it is missing. Deletion takes two steps: requestDelete opens the confirm dialog,
 * then confirmDelete sends the request, guarded by the deleting flag.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.OrderDeleteRequest
import cn.cynetro.tenyear.data.model.OrderDetailData
import cn.cynetro.tenyear.data.model.canShowDelete
import cn.cynetro.tenyear.data.session.SessionManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 完整收货地址：receiverAddress 优先，否则拼接 province+city+district。 */
fun buildFullAddress(detail: OrderDetailData): String {
    val addr = detail.receiverAddress?.trim().orEmpty()
    if (addr.isNotEmpty()) return addr
    // Null or blank parts are dropped and the rest are joined with no separator. For example, "A",
    // null and "C" give "AC", and all parts missing gives an empty string.
    return listOf(detail.receiverProvince, detail.receiverCity, detail.receiverDistrict)
        .filter { !it.isNullOrBlank() }
        .joinToString("")
}

class OrderDetailViewModel(
    application: Application,
    private val orderId: Int?,
    private val orderNo: String?,
) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(OrderDetailUiState(orderId = orderId ?: 0))
    val uiState: StateFlow<OrderDetailUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is lost. While a collector
     * is active, emit suspends until the event is delivered.
     */
    private val _events = MutableSharedFlow<OrderDetailEvent>()
    val events: SharedFlow<OrderDetailEvent> = _events.asSharedFlow()

    init {
        // Copies the saved session token into TokenProvider before loadDetail issues its first
        // request.
        TokenProvider.token = sessionManager.getToken()
        loadDetail()
    }

    /**
     * Public so the screen can retry. Each call clears the previous error and launches a new
     * request without cancelling one already running.
     */
    fun loadDetail() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                // A positive orderId wins, otherwise a non-blank orderNo is used. For example,
                // orderId 0 with orderNo "X" queries by number, and having neither leaves res
                // null.
                val res = when {
                    orderId != null && orderId > 0 -> RetrofitClient.api.orderDetail(orderId = orderId)
                    !orderNo.isNullOrBlank() -> RetrofitClient.api.orderDetail(orderNo = orderNo)
                    else -> null
                }
                if (res == null) {
                    _uiState.update { it.copy(loading = false, errorMessage = "缺少订单参数") }
                    return@launch
                }
                if (res.code == 0 && res.data != null) {
                    _uiState.update {
                        it.copy(detail = res.data, loading = false, errorMessage = null)
                    }
                    // Logistics load in their own coroutine after the detail is published, so a
                    // slow or failing logistics call never delays or clears the detail.
                    refreshLogistics(res.data)
                } else {
                    _uiState.update {
                        it.copy(loading = false, errorMessage = res.message ?: "加载失败")
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(loading = false, errorMessage = e.message ?: "网络异常")
                }
            }
        }
    }

    private fun refreshLogistics(detail: OrderDetailData) {
        if (detail.expressNo.isNullOrBlank()) return
        viewModelScope.launch {
            try {
                // The id falls back from detail.orderId to detail.id to the constructor id. Zero
                // or negative ids are sent as null, leaving orderNo to identify the order.
                val oid = detail.orderId ?: detail.id ?: orderId
                val logRes = RetrofitClient.api.orderLogistics(
                    orderId = oid?.takeIf { it > 0 },
                    orderNo = detail.orderNo?.takeIf { it.isNotBlank() } ?: orderNo,
                )
                if (logRes.code == 0 && logRes.data != null) {
                    val data = logRes.data
                    val items = data.items()
                    // An empty trace keeps the detail's existing logistics instead of clearing
                    // them.
                    if (items.isNotEmpty()) {
                        // Merges into the current state, not the detail passed in, so a null
                        // detail stays null. A null company or number in the response keeps the
                        // old value.
                        _uiState.update { s ->
                            s.copy(
                                detail = s.detail?.copy(
                                    expressCompany = data.expressCompany ?: s.detail.expressCompany,
                                    expressNo = data.expressNo ?: s.detail.expressNo,
                                    logistics = items,
                                ),
                            )
                        }
                    }
                }
            } catch (_: Exception) {
                // 物流刷新失败不影响主详情
            }
        }
    }

    fun onCopy(text: String?) {
        // Null or whitespace-only values are ignored, and any other value is copied trimmed.
        val t = text?.trim().orEmpty()
        if (t.isEmpty()) return
        viewModelScope.launch { _events.emit(OrderDetailEvent.CopyText(t)) }
    }

    fun onShare() {
        val d = _uiState.value.detail ?: return
        // Shares three lines: order code, product title and total. The total prefers amountRetail
        // over retailPrice, and a missing code or title prints as empty.
        val share = buildString {
            appendLine("订单编码：${d.orderNo.orEmpty()}")
            appendLine("商品：${d.goods?.title.orEmpty()}")
            append("总金额：${formatOrderPrice(d.amountRetail ?: d.retailPrice)}")
        }
        viewModelScope.launch { _events.emit(OrderDetailEvent.ShareOrder(share)) }
    }

    fun onApplyAftersale() {
        val d = _uiState.value.detail
        // Uses the same id fallback as the logistics request, but shows a toast instead of
        // navigating when the id is not positive.
        val oid = d?.orderId ?: d?.id ?: orderId
        if (oid != null && oid > 0) {
            viewModelScope.launch { _events.emit(OrderDetailEvent.NavigateApplyAftersale(oid)) }
        } else {
            viewModelScope.launch { _events.emit(OrderDetailEvent.Toast("无法申请售后")) }
        }
    }

    fun onViewAftersale() {
        val no = _uiState.value.detail?.aftersale?.aftersaleId
        if (no != null && no > 0) {
            viewModelScope.launch { _events.emit(OrderDetailEvent.NavigateAftersaleDetail(no)) }
        } else {
            viewModelScope.launch { _events.emit(OrderDetailEvent.Toast("暂无售后单")) }
        }
    }

    fun requestDelete() {
        val d = _uiState.value.detail
        // Only opens the confirm dialog, and only when canShowDelete allows it for the loaded
        // detail. No request is sent yet.
        if (d != null && d.canShowDelete()) {
            _uiState.update { it.copy(showDeleteConfirm = true) }
        } else {
            viewModelScope.launch { _events.emit(OrderDetailEvent.Toast("当前订单不可删除")) }
        }
    }

    fun dismissDeleteConfirm() {
        if (_uiState.value.deleting) return
        _uiState.update { it.copy(showDeleteConfirm = false) }
    }

    fun confirmDelete() {
        // Ignores repeat confirms while a request is in flight, and does nothing before a detail
        // has loaded.
        if (_uiState.value.deleting) return
        val d = _uiState.value.detail ?: return
        val deleteId = d.orderId ?: d.id ?: orderId?.takeIf { it > 0 }
        val deleteNo = d.orderNo?.trim()?.takeIf { it.isNotEmpty() } ?: orderNo?.trim()?.takeIf { it.isNotEmpty() }
        // Both id and number are sent when present. The request is refused only when neither can
        // be resolved from the detail or the constructor.
        if (deleteId == null && deleteNo == null) {
            viewModelScope.launch { _events.emit(OrderDetailEvent.Toast("无法删除该订单")) }
            return
        }
        viewModelScope.launch {
            // deleting stays true until a response or exception arrives. Meanwhile the dialog
            // cannot be dismissed and further confirms are ignored.
            _uiState.update { it.copy(deleting = true) }
            try {
                val response = RetrofitClient.api.orderDelete(
                    OrderDeleteRequest(orderId = deleteId, orderNo = deleteNo),
                )
                if (response.code == 0) {
                    _uiState.update { it.copy(showDeleteConfirm = false, deleting = false) }
                    _events.emit(OrderDetailEvent.Toast(response.message ?: "删除成功"))
                    // Emitted after the toast, so the message is delivered before onDeleted runs.
                    _events.emit(OrderDetailEvent.Deleted)
                } else {
                    _uiState.update { it.copy(deleting = false) }
                    _events.emit(OrderDetailEvent.Toast(response.message ?: "删除失败"))
                }
            } catch (e: Exception) {
                // Only the deleting flag is reset, leaving the dialog open so the user can retry
                // or dismiss it.
                _uiState.update { it.copy(deleting = false) }
                _events.emit(OrderDetailEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }
}
