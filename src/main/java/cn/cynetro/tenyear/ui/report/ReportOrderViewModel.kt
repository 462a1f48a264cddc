package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportOrderViewModel(
    private val isGroupBuy: Boolean,
    private val eventId: Int,
    private val goodsId: Int,
    private val initialTitle: String,
    private val initialCover: String,
    private val initialSkuId: Int?,
    private val orderId: Int? = null,
    private val orderNo: String? = null,
) : ViewModel() {
    private val _uiState = MutableStateFlow(
        ReportOrderUiState(
            isGroupBuy = isGroupBuy,
            isEdit = orderId != null && orderId > 0,
            existingOrderId = if (orderId != null && orderId > 0) orderId else null,
            existingOrderNo = orderNo,
            canSubmit = !isGroupBuy && goodsId <= 0,
            goodsId = goodsId,
            eventId = eventId,
            activeName = initialTitle,
            activeCover = initialCover
        )
    )
    val uiState: StateFlow<ReportOrderUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, not queued.
     */
    private val _events = MutableSharedFlow<ReportOrderEvent>()
    val events: SharedFlow<ReportOrderEvent> = _events.asSharedFlow()

    private var lineKeySeed = 1L

    init {
        loadPage()
    }

    fun onPasteTextChange(value: String) {
        _uiState.update { it.copy(pasteText = value) }
    }

    fun onNameChange(value: String) {
        _uiState.update { it.copy(name = value) }
    }

    fun onMobileChange(value: String) {
        _uiState.update { it.copy(mobile = value) }
    }

    fun onAddressChange(value: String) {
        _uiState.update { it.copy(address = value) }
    }

    /**
     * Blank clipboard text only shows a toast and leaves pasteText unchanged. Otherwise the
     * trimmed text replaces pasteText before parsing.
     */
    fun applyClipboardAndParse(clipboard: String) {
        val text = clipboard.trim()
        if (text.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("剪贴板为空")) }
            return
        }
        _uiState.update { it.copy(pasteText = text) }
        parse(text)
    }

    fun parseCurrent() {
        // Trimming applies only to the text parsed. The stored pasteText keeps its whitespace.
        val text = _uiState.value.pasteText.trim()
        if (text.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请先粘贴或输入文本")) }
            return
        }
        parse(text)
    }
}
