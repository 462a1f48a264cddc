/*
 * Keeps the change-password form state and runs the password update request. Field edits and
 * visibility toggles replace an immutable ChangePasswordUiState held in a StateFlow. submit checks
 * a snapshot of that state locally, then calls the API in viewModelScope, setting loading around
 * the request. Outcomes go out as one-shot events on a SharedFlow: a toast for every result, and
 * NeedRelogin after the stored session has been cleared.
 */
package cn.cynetro.tenyear.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.UpdatePasswordRequest
import cn.cynetro.tenyear.data.session.SessionManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChangePasswordViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    /**
     * update applies each copy atomically, so a toggle and a text edit arriving close together
     * both survive.
     */
    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay or buffer, so emit suspends until collectors take the event, and
     * events emitted while nothing collects are lost.
     */
    private val _events = MutableSharedFlow<ChangePasswordEvent>()
    val events: SharedFlow<ChangePasswordEvent> = _events.asSharedFlow()

    /**
     * Copies the saved session token into the shared TokenProvider when the view model is created.
     */
    init {
        TokenProvider.token = sessionManager.getToken()
    }

    fun onOldPasswordChange(value: String) {
        _uiState.update { it.copy(oldPassword = value) }
    }

    fun onNewPasswordChange(value: String) {
        _uiState.update { it.copy(newPassword = value) }
    }

    fun onConfirmPasswordChange(value: String) {
        _uiState.update { it.copy(confirmPassword = value) }
    }

    fun toggleOldVisible() {
        _uiState.update { it.copy(oldVisible = !it.oldVisible) }
    }

    fun toggleNewVisible() {
        _uiState.update { it.copy(newVisible = !it.newVisible) }
    }

    fun toggleConfirmVisible() {
        _uiState.update { it.copy(confirmVisible = !it.confirmVisible) }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown; for old "abc", new "12345",
     * confirm "x", only the length toast appears.
     */
    fun submit() {
        val state = _uiState.value
        if (state.oldPassword.isBlank()) {
            emitToast("请输入原密码")
            return
        }
        if (state.newPassword.length < 6) {
            emitToast("新密码至少 6 位")
            return
        }
        if (state.newPassword != state.confirmPassword) {
            emitToast("两次输入的新密码不一致")
            return
        }
        if (state.oldPassword == state.newPassword) {
            emitToast("新密码不能与原密码相同")
            return
        }
        // No new request is started while a previous one still has loading set.
        if (state.loading) return

        viewModelScope.launch {
            _uiState.update { it.copy(loading = true) }
            try {
                // Sends the snapshot taken at entry, so edits made while the request runs are not
                // included.
                val response = RetrofitClient.api.updatePassword(
                    UpdatePasswordRequest(
                        oldPassword = state.oldPassword,
                        newPassword = state.newPassword,
                        confirmPassword = state.confirmPassword
                    )
                )
                // A nonzero code is a failure: loading is cleared and the form keeps its input so
                // the user can retry.
                if (response.code != 0) {
                    _uiState.update { it.copy(loading = false) }
                    _events.emit(ChangePasswordEvent.Toast(response.message ?: "修改失败"))
                    return@launch
                }
                // 除非服务端明确返回 needRelogin = false，否则要求重新登录
                val needRelogin = response.data?.needRelogin != false
                _uiState.update { it.copy(loading = false) }
                _events.emit(ChangePasswordEvent.Toast(response.message ?: "密码已修改"))
                // The stored session and the in-memory token are both cleared before NeedRelogin
                // is emitted, so whatever handles that event finds no session.
                if (needRelogin) {
                    sessionManager.clear()
                    TokenProvider.token = null
                    _events.emit(ChangePasswordEvent.NeedRelogin)
                }
            } catch (error: Exception) {
                _uiState.update { it.copy(loading = false) }
                _events.emit(ChangePasswordEvent.Toast(error.message ?: "网络异常"))
            }
        }
    }

    /**
     * emit is a suspend call, so a coroutine is launched for messages sent from the non-suspending
     * submit.
     */
    private fun emitToast(message: String) {
        viewModelScope.launch { _events.emit(ChangePasswordEvent.Toast(message)) }
    }
}
