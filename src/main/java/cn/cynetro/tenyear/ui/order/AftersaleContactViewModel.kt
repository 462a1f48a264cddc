/*
 * Loads the after-sale contact record from the API into StateFlow UI state and sends one-off toast
 * and dial requests through a SharedFlow. The init block copies the saved session token into
 * TokenProvider and then starts the first load. onCallClick reads the contact already in state, so
 * it can only dial after a load has succeeded.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.session.SessionManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AftersaleContactViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(AftersaleContactUiState())
    val uiState: StateFlow<AftersaleContactUiState> = _uiState.asStateFlow()

    /**
     * There is no replay or buffer, so an event emitted while nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<AftersaleContactEvent>()
    val events: SharedFlow<AftersaleContactEvent> = _events.asSharedFlow()

    init {
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val body = RetrofitClient.api.aftersaleContact()
                // Success needs both code 0 and non-null data. Any other response keeps the
                // previous contact and shows the server message, or a fixed fallback text.
                if (body.code == 0 && body.data != null) {
                    _uiState.update { it.copy(loading = false, contact = body.data, errorMessage = null) }
                } else {
                    val msg = body.message ?: "加载失败"
                    _uiState.update { it.copy(loading = false, errorMessage = msg) }
                    _events.emit(AftersaleContactEvent.Toast(msg))
                }
            } catch (e: Exception) {
                val msg = e.message ?: "网络异常"
                _uiState.update { it.copy(loading = false, errorMessage = msg) }
                _events.emit(AftersaleContactEvent.Toast(msg))
            }
        }
    }

    fun onCallClick() {
        // A null contact, a null mobile and blank text all end up empty. For example, " " trims to
        // "" and produces a toast instead of a dial.
        val phone = _uiState.value.contact?.contactMobile?.trim().orEmpty()
        if (phone.isEmpty()) {
            viewModelScope.launch { _events.emit(AftersaleContactEvent.Toast("暂无联系电话")) }
            return
        }
        viewModelScope.launch { _events.emit(AftersaleContactEvent.Dial(phone)) }
    }
}
