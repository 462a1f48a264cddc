/*
 * Drives the account deregistration agreement screen. On creation it fetches the agreement text
 * and the application status in two concurrent coroutines; both write into one StateFlow through
 * update, so neither overwrites the other's fields. With no pending application a 15-second read
 * countdown runs, and once it ends the primary button opens a final confirmation whose acceptance
 * submits the application. With a pending application the same button withdraws it and restarts
 * the countdown. Toasts and outcomes go out through a SharedFlow.
 */
package cn.cynetro.tenyear.ui.deregister

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.DeregisterStatusData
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
 * The UiState default countdownSeconds is also 15, and the first tick overwrites it with this
 * value.
 */
private const val READ_COUNTDOWN_SECONDS = 15

class DeregisterAgreementViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(DeregisterAgreementUiState())
    val uiState: StateFlow<DeregisterAgreementUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and events
     * emitted while nothing collects are dropped.
     */
    private val _events = MutableSharedFlow<DeregisterAgreementEvent>()
    val events: SharedFlow<DeregisterAgreementEvent> = _events.asSharedFlow()

    /**
     * Kept so that a restart cancels the running loop instead of leaving two loops writing
     * countdownSeconds.
     */
    private var countdownJob: Job? = null

    init {
        loadPage()
    }

    /**
     * The two loads run concurrently and may finish in either order.
     */
    fun loadPage() {
        loadAgreement()
        loadStatus()
    }

    fun loadAgreement() {
        viewModelScope.launch {
            // Clearing errorMessage and setting loading again lets a repeated call show the
            // spinner instead of the previous error.
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val response = RetrofitClient.api.deregisterAgreement()
                // Both a non-zero code and a missing payload count as failure.
                if (response.code != 0 || response.data == null) {
                    _uiState.update {
                        it.copy(loading = false, errorMessage = response.message ?: "加载失败")
                    }
                    return@launch
                }
                val data = response.data
                // Blank or null title and content fall back to defaults, so html is never null
                // after a successful load.
                _uiState.update {
                    it.copy(
                        loading = false,
                        title = data.title?.takeIf { t -> t.isNotBlank() } ?: "账号注销协议",
                        html = data.content?.takeIf { c -> c.isNotBlank() }
                            ?: "<p>暂无注销协议内容，请联系平台管理员。</p>",
                        errorMessage = null
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(loading = false, errorMessage = e.message?.takeIf { m -> m.isNotBlank() } ?: "网络异常")
                }
            }
        }
    }

    private fun loadStatus() {
        viewModelScope.launch {
            try {
                val response = RetrofitClient.api.deregisterStatus()
                // If the status load fails, no countdown is started, so readFinished stays false
                // and confirmDeregister returns early.
                if (response.code != 0 || response.data == null) return@launch
                applyStatus(response.data)
            } catch (_: Exception) {
                // 静默：状态拉取失败时保持当前状态
            }
        }
    }

    /**
     * A cooldownDays of zero or less becomes 7; for example 0 gives 7 and 10 stays 10.
     */
    private fun applyStatus(data: DeregisterStatusData) {
        _uiState.update {
            it.copy(
                pending = data.pending,
                applyAt = data.applyAt,
                effectiveAt = data.effectiveAt,
                remainDays = data.remainDays,
                cooldownDays = data.cooldownDays.takeIf { d -> d > 0 } ?: 7
            )
        }
        // A pending application needs no reading, so the countdown only starts when nothing is
        // pending.
        if (!data.pending) startCountdown()
    }

    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            var left = READ_COUNTDOWN_SECONDS
            // With READ_COUNTDOWN_SECONDS = 15 the UI shows 15 down to 1, one second each, then 0 with
            // readFinished after about 15 seconds.
            while (left > 0) {
                // readFinished is reset on every tick, so a restarted countdown locks submission
                // again right away.
                _uiState.update { it.copy(countdownSeconds = left, readFinished = false) }
                delay(1000)
                left--
            }
            _uiState.update { it.copy(countdownSeconds = 0, readFinished = true) }
        }
    }

    /** 主按钮：有待生效申请时撤销，否则阅读完成后弹出最终确认。 */
    fun onPrimaryButtonClick() {
        // While a request is in flight, clicks are ignored. Before the countdown ends and with
        // nothing pending, a click does nothing.
        val state = _uiState.value
        if (state.submitting) return
        if (state.pending) {
            cancelApply()
        } else if (state.readFinished) {
            _uiState.update { it.copy(showFinalConfirm = true) }
        }
    }

    fun dismissFinalConfirm() {
        // The dialog stays open while the submission is running.
        if (_uiState.value.submitting) return
        _uiState.update { it.copy(showFinalConfirm = false) }
    }

    /** 最终确认后提交注销申请。 */
    fun confirmDeregister() {
        val current = _uiState.value
        // These checks repeat the button's conditions, so a call that skips the dialog still needs
        // the countdown to have finished.
        if (current.submitting || current.pending || !current.readFinished) return
        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true) }
            try {
                val response = RetrofitClient.api.deregister()
                // Only the code is checked here; the payload may be null on success.
                if (response.code != 0) {
                    _uiState.update { it.copy(submitting = false) }
                    _events.emit(DeregisterAgreementEvent.Toast(response.message ?: "提交失败"))
                    return@launch
                }
                // If the returned status has pending false, applyStatus restarts the countdown,
                // but the next update forces pending to true regardless.
                response.data?.let { applyStatus(it) }
                _uiState.update { it.copy(submitting = false, showFinalConfirm = false, pending = true) }
                _events.emit(
                    DeregisterAgreementEvent.Toast(
                        response.message ?: "注销申请已提交，${current.cooldownDays} 天冷静期后生效"
                    )
                )
                // The event handler ignores ApplySuccess, so the screen stays open and shows the
                // pending state.
                _events.emit(DeregisterAgreementEvent.ApplySuccess)
            } catch (e: Exception) {
                _uiState.update { it.copy(submitting = false) }
                _events.emit(
                    DeregisterAgreementEvent.Toast(
                        e.message?.takeIf { m -> m.isNotBlank() } ?: "网络异常"
                    )
                )
            }
        }
    }

    /** 撤销待生效的注销申请，并重新开始阅读倒计时。 */
    private fun cancelApply() {
        if (_uiState.value.submitting) return
        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true) }
            try {
                val response = RetrofitClient.api.cancelDeregister()
                if (response.code != 0) {
                    _uiState.update { it.copy(submitting = false) }
                    _events.emit(DeregisterAgreementEvent.Toast(response.message ?: "撤销失败"))
                    return@launch
                }
                // Only the application's own fields are cleared; cooldownDays keeps its last
                // value.
                _uiState.update {
                    it.copy(
                        submitting = false,
                        pending = false,
                        applyAt = null,
                        effectiveAt = null,
                        remainDays = 0
                    )
                }
                // The user has to wait the full 15 seconds again before a new submission.
                startCountdown()
                _events.emit(DeregisterAgreementEvent.Toast(response.message ?: "已撤销注销申请"))
                // The event handler answers CancelSuccess by calling onBack.
                _events.emit(DeregisterAgreementEvent.CancelSuccess)
            } catch (e: Exception) {
                _uiState.update { it.copy(submitting = false) }
                _events.emit(
                    DeregisterAgreementEvent.Toast(
                        e.message?.takeIf { m -> m.isNotBlank() } ?: "网络异常"
                    )
                )
            }
        }
    }

    override fun onCleared() {
        countdownJob?.cancel()
        super.onCleared()
    }
}
