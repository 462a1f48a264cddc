/*
 * Runs a two-step phone number change, keeping screen state in one StateFlow and sending one-shot
 * toasts and a success signal through a SharedFlow. The user first confirms the current number
 * with an SMS code; only a successful check moves the step to BIND_NEW. Then a code is sent to the
 * new number and submitted together with it. Each SMS send starts its own 60-second countdown that
 * blocks resending. A successful update also writes the new number into the stored session user.
 */
package cn.cynetro.tenyear.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.SmsSendRequest
import cn.cynetro.tenyear.data.model.UpdateMobileRequest
import cn.cynetro.tenyear.data.model.VerifyOldMobileRequest
import cn.cynetro.tenyear.data.session.SessionManager
import cn.cynetro.tenyear.util.MobileUtil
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

class ChangeMobileViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    /**
     * The current number starts from the stored session user, or an empty string when no user is
     * stored.
     */
    private val _uiState = MutableStateFlow(
        ChangeMobileUiState(currentMobile = sessionManager.getUser()?.mobile ?: "")
    )
    val uiState: StateFlow<ChangeMobileUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay, so a toast or Success emitted while nothing collects is dropped
     * rather than replayed to a later collector.
     */
    private val _events = MutableSharedFlow<ChangeMobileEvent>()
    val events: SharedFlow<ChangeMobileEvent> = _events.asSharedFlow()

    /**
     * Each countdown keeps its own job, so restarting one cancels only that countdown and leaves
     * the other running.
     */
    private var oldCountdownJob: Job? = null
    private var newCountdownJob: Job? = null

    init {
        // The session token is copied into TokenProvider when the model is created, before any
        // request in this class can be launched.
        TokenProvider.token = sessionManager.getToken()
    }

    // SMS codes keep only digits, at most 6 of them
    fun onOldSmsCodeChange(value: String) {
        _uiState.update { it.copy(oldSmsCode = value.filter { c -> c.isDigit() }.take(6)) }
    }

    fun onNewMobileChange(value: String) {
        // Cleaning of the new number is delegated to MobileUtil.normalizeInput rather than done
        // inline like the SMS codes.
        _uiState.update { it.copy(newMobile = MobileUtil.normalizeInput(value)) }
    }

    fun onNewSmsCodeChange(value: String) {
        _uiState.update { it.copy(newSmsCode = value.filter { c -> c.isDigit() }.take(6)) }
    }

    fun sendOldSms() {
        val state = _uiState.value
        // Nothing is sent while the old-number countdown is above zero or a previous send is still
        // marked in flight.
        if (state.oldCountdown > 0 || state.sendingOldSms) return
        viewModelScope.launch {
            _uiState.update { it.copy(sendingOldSms = true) }
            try {
                // The old-number scene sends no mobile field.
                val resp = RetrofitClient.api.sendSms(
                    SmsSendRequest(scene = "change_mobile_old")
                )
                if (resp.code == 0) {
                    // A hint is built only when the response carries a non-blank debugCode.
                    // Otherwise it is null, which clears any earlier hint.
                    val debugCode = resp.data?.debugCode?.takeIf { it.isNotBlank() }?.let { code ->
                        "调试验证码：$code"
                    }
                    _uiState.update { it.copy(sendingOldSms = false, debugHint = debugCode) }
                    // The countdown starts only after a successful send, so a failed send can be
                    // retried at once.
                    startOldCountdown()
                    _events.emit(ChangeMobileEvent.Toast(resp.message ?: "验证码已发送"))
                } else {
                    _uiState.update { it.copy(sendingOldSms = false) }
                    _events.emit(ChangeMobileEvent.Toast(resp.message ?: "发送失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(sendingOldSms = false) }
                _events.emit(ChangeMobileEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun verifyOldMobile() {
        val state = _uiState.value
        // Together with the digit filter, this accepts codes of 4 to 6 digits.
        if (state.oldSmsCode.length < 4) {
            emitToast("请输入验证码")
            return
        }
        if (state.loading) return
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, debugHint = null) }
            try {
                // The code comes from the state snapshot taken when the method was called, not
                // from later edits.
                val resp = RetrofitClient.api.verifyOldMobile(
                    VerifyOldMobileRequest(smsCode = state.oldSmsCode)
                )
                if (resp.code == 0) {
                    // Only this branch advances the flow, so the new-number step stays unreachable
                    // until the server returns code 0.
                    _uiState.update { it.copy(step = ChangeMobileStep.BIND_NEW, loading = false, debugHint = null) }
                    _events.emit(ChangeMobileEvent.Toast(resp.message ?: "校验成功，请绑定新手机号"))
                } else {
                    _uiState.update { it.copy(loading = false) }
                    _events.emit(ChangeMobileEvent.Toast(resp.message ?: "校验失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false) }
                _events.emit(ChangeMobileEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun sendNewSms() {
        val state = _uiState.value
        if (!MobileUtil.isValid(state.newMobile)) {
            emitToast("请输入正确的新手机号")
            return
        }
        // This blocks rebinding the number the account already has, before any request is made.
        if (state.newMobile == state.currentMobile) {
            emitToast("新手机号不能与当前手机号相同")
            return
        }
        if (state.newCountdown > 0 || state.sendingNewSms) return
        viewModelScope.launch {
            _uiState.update { it.copy(sendingNewSms = true, debugHint = null) }
            try {
                val resp = RetrofitClient.api.sendSms(
                    SmsSendRequest(mobile = state.newMobile, scene = "change_mobile_new")
                )
                if (resp.code == 0) {
                    val debugCode = resp.data?.debugCode?.takeIf { it.isNotBlank() }?.let { code ->
                        "调试验证码：$code"
                    }
                    _uiState.update { it.copy(sendingNewSms = false, debugHint = debugCode) }
                    startNewCountdown()
                    _events.emit(ChangeMobileEvent.Toast(resp.message ?: "验证码已发送"))
                } else {
                    _uiState.update { it.copy(sendingNewSms = false) }
                    _events.emit(ChangeMobileEvent.Toast(resp.message ?: "发送失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(sendingNewSms = false) }
                _events.emit(ChangeMobileEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun submitNewMobile() {
        val state = _uiState.value
        if (!MobileUtil.isValid(state.newMobile)) {
            emitToast("请输入正确的新手机号")
            return
        }
        if (state.newSmsCode.length < 4) {
            emitToast("请输入验证码")
            return
        }
        if (state.loading) return
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, debugHint = null) }
            try {
                val resp = RetrofitClient.api.updateMobile(
                    UpdateMobileRequest(mobile = state.newMobile, smsCode = state.newSmsCode)
                )
                if (resp.code == 0) {
                    // The number returned by the server wins. The entered number is used only when
                    // the response has no mobile.
                    val updatedMobile = resp.data?.mobile ?: state.newMobile
                    val current = sessionManager.getUser()
                    // With no stored user, the session is left untouched, but the screen state
                    // still shows the new number.
                    if (current != null) {
                        sessionManager.setUser(current.copy(mobile = updatedMobile))
                    }
                    _uiState.update { it.copy(loading = false, currentMobile = updatedMobile) }
                    _events.emit(ChangeMobileEvent.Toast(resp.message ?: "手机号已更换"))
                    // Success follows the toast on the same flow, so a collector gets the message
                    // before the completion signal.
                    _events.emit(ChangeMobileEvent.Success)
                } else {
                    _uiState.update { it.copy(loading = false) }
                    _events.emit(ChangeMobileEvent.Toast(resp.message ?: "更换失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false) }
                _events.emit(ChangeMobileEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /**
     * With the default of 60, the state shows 60, 59, and so on down to 1, holding each value for
     * about one second. It then shows 0, which lets sendOldSms run again after roughly 60 seconds.
     */
    private fun startOldCountdown(seconds: Int = 60) {
        oldCountdownJob?.cancel()
        oldCountdownJob = viewModelScope.launch {
            for (i in seconds downTo 1) {
                _uiState.update { it.copy(oldCountdown = i) }
                delay(1000)
            }
            _uiState.update { it.copy(oldCountdown = 0) }
        }
    }

    /**
     * Works like startOldCountdown but drives newCountdown, which gates sendNewSms.
     */
    private fun startNewCountdown(seconds: Int = 60) {
        newCountdownJob?.cancel()
        newCountdownJob = viewModelScope.launch {
            for (i in seconds downTo 1) {
                _uiState.update { it.copy(newCountdown = i) }
                delay(1000)
            }
            _uiState.update { it.copy(newCountdown = 0) }
        }
    }

    private fun emitToast(message: String) {
        // Emitting to the flow suspends, so validation failures from these non-suspending methods
        // launch a coroutine to post their toast.
        viewModelScope.launch { _events.emit(ChangeMobileEvent.Toast(message)) }
    }
}
