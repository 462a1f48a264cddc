/*
 * Runs a login screen with an SMS-code mode and a password mode. Input handlers write cleaned
 * values into one immutable state flow, and sendSmsCode and login check the current snapshot
 * before launching network calls in viewModelScope. Results come back two ways: as state fields
 * (loading, sendingSms, countdown, errorMessage, debugHint) and as one-shot toast or success
 * events on a shared flow. A successful login stores the token in the session manager and in
 * TokenProvider, which is cleared whenever this view model is created.
 */
package cn.cynetro.tenyear.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.LoginRequest
import cn.cynetro.tenyear.data.model.SmsSendRequest
import cn.cynetro.tenyear.data.model.UserInfo
import cn.cynetro.tenyear.data.session.AuthSessionNotifier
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

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, so the screen
     * must be collecting before it calls any action.
     */
    private val _events = MutableSharedFlow<LoginEvent>()
    val events: SharedFlow<LoginEvent> = _events.asSharedFlow()

    private var countdownJob: Job? = null

    init {
        // 进入登录页时清除旧 token
        TokenProvider.token = null
    }

    fun switchMode(mode: LoginMode) {
        // Re-selecting the current mode returns early, so debugHint and errorMessage are cleared
        // only on a real mode switch.
        if (_uiState.value.mode == mode) return
        _uiState.update { it.copy(mode = mode, debugHint = null, errorMessage = null) }
    }

    fun onMobileChange(value: String) {
        _uiState.update { it.copy(mobile = MobileUtil.normalizeInput(value), errorMessage = null) }
    }

    fun onSmsCodeChange(value: String) {
        // Keeps only digits and at most six of them, so "12a34567" becomes "123456".
        _uiState.update { it.copy(smsCode = value.filter { c -> c.isDigit() }.take(6), errorMessage = null) }
    }

    fun onPasswordChange(value: String) {
        _uiState.update { it.copy(password = value, errorMessage = null) }
    }

    fun togglePasswordVisible() {
        _uiState.update { it.copy(passwordVisible = !it.passwordVisible) }
    }

    fun onAgreeChange(agreed: Boolean) {
        _uiState.update { it.copy(agreedToTerms = agreed) }
    }

    fun sendSmsCode() {
        val state = _uiState.value
        if (!MobileUtil.isValid(state.mobile)) {
            emitToast("请输入正确的手机号")
            return
        }
        // While the countdown is above zero or a send is in flight, taps are ignored silently,
        // with no toast.
        if (state.countdown > 0 || state.sendingSms) return

        viewModelScope.launch {
            _uiState.update { it.copy(sendingSms = true, debugHint = null) }
            try {
                // Uses the mobile captured before launch, so edits made while the request runs
                // don't change what is sent.
                val resp = RetrofitClient.api.sendLoginSms(
                    body = SmsSendRequest(mobile = state.mobile, scene = "login")
                )
                if (resp.code == 0) {
                    // A blank debugCode counts as absent, so no hint is shown for it.
                    val debug = resp.data?.debugCode?.takeIf { it.isNotBlank() }
                    _uiState.update {
                        it.copy(
                            sendingSms = false,
                            debugHint = debug?.let { code -> "调试验证码：$code" }
                        )
                    }
                    // The countdown starts only when code is 0, so a failed send can be retried at
                    // once.
                    startCountdown()
                    _events.emit(LoginEvent.Toast(resp.message ?: "验证码已发送，请查收"))
                } else {
                    _uiState.update { it.copy(sendingSms = false) }
                    _events.emit(LoginEvent.Toast(resp.message ?: "发送失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(sendingSms = false) }
                _events.emit(LoginEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun login() {
        val state = _uiState.value

        if (!state.agreedToTerms) {
            emitToast("请先阅读并同意用户协议与隐私协议")
            return
        }
        if (!MobileUtil.isValid(state.mobile)) {
            emitToast("请输入正确的手机号")
            return
        }
        if (state.mode == LoginMode.SMS && state.smsCode.isBlank()) {
            emitToast("请输入验证码")
            return
        }
        if (state.mode == LoginMode.ACCOUNT && state.password.isBlank()) {
            emitToast("请输入密码")
            return
        }
        // The loading check comes after validation, so a second tap still shows validation toasts
        // but never starts a second request.
        if (state.loading) return

        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val resp = RetrofitClient.api.login(
                    LoginRequest(
                        mobile = state.mobile,
                        password = if (state.mode == LoginMode.ACCOUNT) state.password else "",
                        smsCode = if (state.mode == LoginMode.SMS) state.smsCode else ""
                    )
                )
                // 优先使用 data.token，没有时回退到顶层 token 字段
                val token = resp.data?.token ?: resp.token
                handleLoginResponse(resp.code, resp.message, token, resp.data?.user)
            } catch (e: Exception) {
                // A null or blank exception message falls back to the default text, which is shown
                // both inline and as a toast.
                val msg = e.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试"
                _uiState.update { it.copy(loading = false, errorMessage = msg) }
                _events.emit(LoginEvent.Toast(msg))
            }
        }
    }

    private suspend fun handleLoginResponse(
        code: Int,
        message: String?,
        token: String?,
        user: UserInfo?
    ) {
        // Any nonzero code is a failure; the server message, or a default, goes into errorMessage
        // and a toast.
        if (code != 0) {
            val msg = message ?: "登录失败"
            _uiState.update { it.copy(loading = false, errorMessage = msg) }
            _events.emit(LoginEvent.Toast(msg))
            return
        }
        // A success code without a usable token is handled as an error, and nothing is saved.
        if (token.isNullOrBlank()) {
            val msg = "登录成功但未返回 token"
            _uiState.update { it.copy(loading = false, errorMessage = msg) }
            _events.emit(LoginEvent.Toast(msg))
            return
        }
        // Persists first, then sets the in-memory token and resets the notifier, and only then
        // emits the toast followed by LoginSuccess.
        sessionManager.saveLogin(token, user)
        TokenProvider.token = token
        // 重置 session 失效通知状态
        AuthSessionNotifier.reset()
        _uiState.update { it.copy(loading = false) }
        _events.emit(LoginEvent.Toast(message ?: "登录成功"))
        _events.emit(LoginEvent.LoginSuccess)
    }

    /**
     * Cancels any earlier countdown so two loops never write countdown at once. With 60, countdown
     * reads 60 down to 1, one value per second, then 0.
     */
    private fun startCountdown(seconds: Int = 60) {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            for (i in seconds downTo 1) {
                _uiState.update { it.copy(countdown = i) }
                delay(1000)
            }
            _uiState.update { it.copy(countdown = 0) }
        }
    }

    private fun emitToast(message: String) {
        // Launched because emit suspends while the validation paths that call this are plain
        // functions.
        viewModelScope.launch { _events.emit(LoginEvent.Toast(message)) }
    }
}
