/*
 * Loads a paged list of invitees filtered by audit status and lets a pending entry be approved or
 * rejected with a remark. All screen data sits in one InviteConfirmUiState held in a StateFlow and
 * replaced through copy, while one-off toast messages go out on a separate SharedFlow.
 * Construction sets the session token and starts the first load. An audit runs in order: open the
 * dialog, edit the remark, then approve or reject; a success closes the dialog and reloads the
 * list.
 */
package cn.cynetro.tenyear.ui.invite

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.InviteAuditRequest
import cn.cynetro.tenyear.data.model.InviteeInfo
import cn.cynetro.tenyear.data.session.SessionManager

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

class InviteConfirmViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(InviteConfirmUiState())
    val uiState: StateFlow<InviteConfirmUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<InviteConfirmEvent>()
    val events: SharedFlow<InviteConfirmEvent> = _events.asSharedFlow()
    private var loadJob: Job? = null

    init {
        // The stored token is set before load() so it is in place when the first list request is
        // built.
        TokenProvider.token = sessionManager.getToken()
        load()
    }

    fun onStatusFilterChange(filter: InviteAuditStatusFilter) {
        // Picking the filter already shown does nothing, so no reload happens.
        if (_uiState.value.statusFilter == filter) return
        // A new filter always starts from page 1.
        _uiState.update { it.copy(statusFilter = filter, page = 1) }
        load()
    }

    // Only entries pending review (display status 1) can be audited
    fun openAuditDialog(item: InviteeInfo) {
        if (item.displayStatus() != 1) return
        if (item.auditLogId() == null) {
            emitToast("缺少审核记录 ID，无法审核")
            return
        }
        // Each opening starts with an empty remark.
        _uiState.update { it.copy(auditTarget = item, auditRemark = "", auditing = false) }
    }

    fun dismissAuditDialog() {
        // The dialog cannot be closed while an audit request is still running.
        if (_uiState.value.auditing) return
        _uiState.update { it.copy(auditTarget = null, auditRemark = "") }
    }

    fun onAuditRemarkChange(value: String) {
        // Input is cut to 200 characters, so a 250-character paste keeps only the first 200.
        _uiState.update { it.copy(auditRemark = value.take(200)) }
    }

    fun approve() = submitAudit("approve")

    fun reject() {
        // A remark of only spaces counts as empty and blocks the reject.
        if (_uiState.value.auditRemark.trim().isEmpty()) {
            emitToast("拒审时请填写备注")
            return
        }
        submitAudit("reject")
    }

    private fun submitAudit(action: String) {
        val current = _uiState.value
        val target = current.auditTarget ?: return
        val logId = target.auditLogId() ?: run {
            emitToast("缺少审核记录 ID，无法审核")
            return
        }
        if (current.auditing) return

        // The remark is read from the state snapshot taken before launch, so edits made after the
        // tap are not sent.
        viewModelScope.launch {
            _uiState.update { it.copy(auditing = true) }
            try {
                val body = InviteAuditRequest(
                    logId = logId,
                    action = action,
                    remark = current.auditRemark.trim()
                )
                val res = RetrofitClient.api.inviteAudit(body)
                // A non-zero code is a failure: the dialog stays open with its remark so the user
                // can retry.
                if (res.code != 0) {
                    _uiState.update { it.copy(auditing = false) }
                    _events.emit(InviteConfirmEvent.Toast(res.message ?: "审核失败"))
                    return@launch
                }
                _uiState.update { it.copy(auditTarget = null, auditRemark = "", auditing = false) }
                _events.emit(
                    InviteConfirmEvent.Toast(
                        res.message ?: if (action == "approve") "已通过" else "已拒审"
                    )
                )
                // The list is reloaded with the current filter and page so the audited entry shows
                // its new status.
                load()
            } catch (e: Exception) {
                _uiState.update { it.copy(auditing = false) }
                _events.emit(InviteConfirmEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun load() {
        // Filter, page and page size are read once here, and the request uses these values even if
        // state changes later.
        val current = _uiState.value
        // A new filter or reload replaces a load still running, so its late answer is never shown.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val res = RetrofitClient.api.inviteAuditList(
                    status = current.statusFilter.queryValue,
                    page = current.page.toString(),
                    pageSize = current.pageSize.toString()
                )
                if (res.code != 0) {
                    _uiState.update { it.copy(loading = false, errorMessage = res.message ?: "加载失败") }
                    return@launch
                }
                val data = res.data
                // Missing data gives an empty list and a total of 0.
                val list = data?.list.orEmpty()
                _uiState.update {
                    it.copy(
                        loading = false,
                        items = list,
                        total = data?.total ?: 0
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled load ends without writing an error message over the
                // newer load.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        errorMessage = e.message?.takeIf { msg -> msg.isNotBlank() } ?: "网络异常，请稍后重试"
                    )
                }
            }
        }
    }

    private fun emitToast(message: String) {
        // Emitting suspends, so it runs in a coroutine for callers that are not suspending.
        viewModelScope.launch {
            _events.emit(InviteConfirmEvent.Toast(message))
        }
    }
}
