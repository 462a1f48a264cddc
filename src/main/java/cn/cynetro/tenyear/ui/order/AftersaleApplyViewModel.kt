/*
 * Drives the after-sale application screen: on creation it stores the saved token in TokenProvider
 * and fetches the order, then lets the user pick a type, a reason and possibly a reason detail
 * from sheets, set a quantity and evidence text, and submit. All screen data lives in one
 * immutable state in _uiState, replaced through update and copy, while one-off toasts and the
 * submit result go out through the events flow. Reasons can only be loaded once a type is chosen,
 * and choosing a type clears any earlier reason, detail and reason list. Network calls run in
 * viewModelScope, and a non-zero response code or an exception becomes an error message or a
 * toast.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.AftersaleApplyRequest
import cn.cynetro.tenyear.data.model.AftersaleReasonDetailOption
import cn.cynetro.tenyear.data.model.AftersaleReasonOption
import cn.cynetro.tenyear.data.model.AftersaleTypeOptions
import cn.cynetro.tenyear.data.session.SessionManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 作用：售后申请页面的 ViewModel，负责加载订单、售后原因、提交申请与事件通知。
 */
class AftersaleApplyViewModel(
    application: Application,
    private val orderId: Int
) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(AftersaleApplyUiState(orderId = orderId))
    val uiState: StateFlow<AftersaleApplyUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay, so an event emitted while nothing collects the flow is not delivered
     * later.
     */
    private val _events = MutableSharedFlow<AftersaleApplyEvent>()
    val events: SharedFlow<AftersaleApplyEvent> = _events.asSharedFlow()

    init {
        // The token is stored before loadOrder starts the first request.
        TokenProvider.token = sessionManager.getToken()
        loadOrder()
    }

    fun loadOrder() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val resp = RetrofitClient.api.orderDetail(orderId)
                val order = resp.data
                if (resp.code == 0 && order != null) {
                    // A missing or non-positive order quantity is treated as 1. For example, null
                    // gives 1, 0 gives 1 and 3 gives 3. The selected quantity always starts at 1,
                    // which never exceeds maxQty.
                    val maxQty = (order.qty ?: 1).coerceAtLeast(1)
                    _uiState.update {
                        it.copy(
                            loading = false,
                            order = order,
                            qty = 1.coerceAtMost(maxQty)
                        )
                    }
                } else {
                    _uiState.update {
                        // If the server reports success but sends no order, this branch also runs,
                        // and the fallback text is used when there is no message.
                        it.copy(loading = false, errorMessage = resp.message ?: "加载订单失败")
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(loading = false, errorMessage = e.message ?: "网络异常")
                }
            }
        }
    }

    fun showTypeSheet(show: Boolean) {
        _uiState.update { it.copy(showTypeSheet = show) }
    }

    /**
     * Closing is always allowed. Opening requires a selected type and reloads the reason list
     * every time the sheet opens.
     */
    fun showReasonSheet(show: Boolean) {
        if (!show) {
            _uiState.update { it.copy(showReasonSheet = false) }
            return
        }
        val type = _uiState.value.selectedType
        if (type == null) {
            emitToast("请先选择售后类型")
            return
        }
        _uiState.update { it.copy(showReasonSheet = true) }
        loadReasonOptions(type.type)
    }

    fun showReasonDetailSheet(show: Boolean) {
        _uiState.update { it.copy(showReasonDetailSheet = show) }
    }

    /**
     * Reasons depend on the type, so the old reason, the old detail and the loaded reason list are
     * cleared together.
     */
    fun selectType(option: AftersaleTypeOptions.Option) {
        _uiState.update {
            it.copy(
                selectedType = option,
                selectedReason = null,
                selectedReasonDetail = null,
                reasonOptions = emptyList(),
                showTypeSheet = false
            )
        }
    }

    /**
     * The number of details decides the flow. With two or more, the detail sheet opens and the
     * user must choose. With exactly one, it is picked automatically. With none, no detail is
     * kept.
     */
    fun selectReason(option: AftersaleReasonOption) {
        val details = option.details.orEmpty()
        if (details.size > 1) {
            _uiState.update {
                it.copy(
                    selectedReason = option,
                    selectedReasonDetail = null,
                    showReasonSheet = false,
                    showReasonDetailSheet = true
                )
            }
        } else if (details.size == 1) {
            _uiState.update {
                it.copy(
                    selectedReason = option,
                    selectedReasonDetail = details.first(),
                    showReasonSheet = false,
                    showReasonDetailSheet = false
                )
            }
        } else {
            _uiState.update {
                it.copy(
                    selectedReason = option,
                    selectedReasonDetail = null,
                    showReasonSheet = false,
                    showReasonDetailSheet = false
                )
            }
        }
    }

    fun selectReasonDetail(detail: AftersaleReasonDetailOption) {
        _uiState.update {
            it.copy(selectedReasonDetail = detail, showReasonDetailSheet = false)
        }
    }

    fun changeQty(delta: Int) {
        // maxQty is derived as in loadOrder, and the step uses the latest qty inside update. For
        // example, with order qty 3, a qty of 3 plus 1 stays 3, and a qty of 1 minus 1 stays 1.
        val maxQty = (_uiState.value.order?.qty ?: 1).coerceAtLeast(1)
        _uiState.update {
            val next = (it.qty + delta).coerceIn(1, maxQty)
            it.copy(qty = next)
        }
    }

    fun onEvidenceChange(value: String) {
        _uiState.update { it.copy(evidenceText = value) }
    }

    fun submit() {
        // The state is read once, so the request built below uses these values even if the state
        // changes after launch.
        val state = _uiState.value
        val typeOption = state.selectedType
        val reasonOption = state.selectedReason
        if (typeOption == null) {
            emitToast("请选择售后类型")
            return
        }
        if (reasonOption == null) {
            emitToast("请选择售后原因")
            return
        }
        // Only reasons with several details need a manual choice, because selectReason fills in a
        // single detail by itself. The sheet is reopened so the user can choose.
        if (reasonOption.details.orEmpty().size > 1 && state.selectedReasonDetail == null) {
            emitToast("请选择售后理由")
            _uiState.update { it.copy(showReasonDetailSheet = true) }
            return
        }
        // A non-blank value is preferred, then a non-blank label. If both are blank, the empty
        // result is rejected below.
        val reasonValue = reasonOption.value?.takeIf { it.isNotBlank() }
            ?: reasonOption.label?.takeIf { it.isNotBlank() }
            ?: ""
        if (reasonValue.isBlank()) {
            emitToast("请选择售后原因")
            return
        }
        // Resolved the same way as the reason, but it may stay null and is sent as null.
        val reasonDetail = state.selectedReasonDetail?.value?.takeIf { it.isNotBlank() }
            ?: state.selectedReasonDetail?.label?.takeIf { it.isNotBlank() }

        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true) }
            try {
                // Evidence that is only whitespace is sent as null rather than an empty string.
                val evidence = state.evidenceText.trim().takeIf { it.isNotEmpty() }
                val req = AftersaleApplyRequest(
                    orderId = orderId,
                    type = typeOption.type,
                    reason = reasonValue,
                    reasonDetail = reasonDetail,
                    qty = state.qty,
                    evidenceText = evidence
                )
                val resp = RetrofitClient.api.aftersaleApply(req)
                if (resp.code != 0) {
                    _uiState.update { it.copy(submitting = false) }
                    _events.emit(AftersaleApplyEvent.Toast(resp.message ?: "提交失败"))
                    return@launch
                }
                // A missing ID becomes 0. Success is still emitted with 0 after a toast, so the
                // screen still gets a result when the server returns no ID.
                val aftersaleId = resp.data?.aftersaleId ?: 0
                _uiState.update { it.copy(submitting = false) }
                if (aftersaleId > 0) {
                    _events.emit(AftersaleApplyEvent.Success(aftersaleId))
                } else {
                    _events.emit(
                        AftersaleApplyEvent.Toast(resp.message ?: "提交成功")
                    )
                    _events.emit(AftersaleApplyEvent.Success(0))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(submitting = false) }
                _events.emit(AftersaleApplyEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * On a non-zero code or an exception, the list is emptied so options from an earlier type
     * cannot remain.
     */
    private fun loadReasonOptions(type: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(reasonLoading = true) }
            try {
                val resp = RetrofitClient.api.aftersaleReasonOptions(type)
                if (resp.code == 0) {
                    val list = resp.data?.reasons.orEmpty()
                    _uiState.update { it.copy(reasonLoading = false, reasonOptions = list) }
                } else {
                    _uiState.update { it.copy(reasonLoading = false, reasonOptions = emptyList()) }
                    _events.emit(
                        AftersaleApplyEvent.Toast(resp.message ?: "加载售后原因失败")
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(reasonLoading = false, reasonOptions = emptyList()) }
                _events.emit(AftersaleApplyEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * emit is a suspend function, so the toast is sent from a coroutine, which lets plain callers
     * such as submit and showReasonSheet use it.
     */
    private fun emitToast(message: String) {
        viewModelScope.launch { _events.emit(AftersaleApplyEvent.Toast(message)) }
    }
}
