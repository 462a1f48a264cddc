/*
 * Loads one aftersale record from the API into a StateFlow of UI state, and sends copy and toast
 * events through a SharedFlow. Construction copies the session token into TokenProvider and then
 * starts the first load. loadDetail can be called again to retry, and each run ends with loading
 * set to false.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.AftersaleDetailData
import cn.cynetro.tenyear.data.model.ApiResponse
import cn.cynetro.tenyear.data.session.SessionManager

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AftersaleDetailViewModel(
    application: Application,
    private val aftersaleId: Int?,
    private val aftersaleNo: String?
) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    /**
     * The id falls back to 0 when null, so the state always holds an Int.
     */
    private val _uiState = MutableStateFlow(AftersaleDetailUiState(aftersaleId = aftersaleId ?: 0))
    val uiState: StateFlow<AftersaleDetailUiState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<AftersaleDetailEvent>()
    val events = _events.asSharedFlow()

    init {
        // The token is set before loadDetail, so it is in place when the first request starts.
        TokenProvider.token = sessionManager.getToken()
        loadDetail()
    }

    fun loadDetail() {
        viewModelScope.launch {
            // Each run clears the earlier error, so a retry shows only its own outcome.
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                // Prefer the numeric id; fall back to the aftersale number
                val resp: ApiResponse<AftersaleDetailData>? = when {
                    // A positive id wins and the number is ignored. For example, id 0 with number
                    // "A1" requests by number.
                    aftersaleId != null && aftersaleId > 0 ->
                        RetrofitClient.api.aftersaleDetail(aftersaleId)
                    !aftersaleNo.isNullOrBlank() ->
                        RetrofitClient.api.aftersaleDetail(aftersaleNo = aftersaleNo)
                    else -> null
                }
                // A null response means neither parameter was usable, so no request was made.
                if (resp == null) {
                    _uiState.update { it.copy(loading = false, errorMessage = "缺少售后参数") }
                    return@launch
                }
                // Success needs both code 0 and data. Code 0 with null data shows the server
                // message or the fallback text.
                if (resp.code == 0 && resp.data != null) {
                    _uiState.update { it.copy(loading = false, detail = resp.data, errorMessage = null) }
                } else {
                    _uiState.update { it.copy(loading = false, errorMessage = resp.message ?: "加载失败") }
                }
            } catch (e: Exception) {
                // Any exception, including network and parse errors, ends loading with its message
                // or the fallback text.
                _uiState.update { it.copy(loading = false, errorMessage = e.message ?: "网络异常") }
            }
        }
    }

    fun onCopy(text: String?) {
        // Null or whitespace-only text becomes empty and sends no event.
        val t = text?.trim().orEmpty()
        if (t.isEmpty()) return
        // The shared flow has no replay, so an event emitted while nothing collects is lost.
        viewModelScope.launch { _events.emit(AftersaleDetailEvent.CopyText(t)) }
    }

    fun onLeaveMessage() {
        viewModelScope.launch { _events.emit(AftersaleDetailEvent.Toast("留言功能开发中")) }
    }
}
