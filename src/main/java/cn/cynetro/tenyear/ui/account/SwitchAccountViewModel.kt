/*
 * Backs an account-switching screen: a state flow holds the saved accounts, the key of the
 * signed-in one, any removal awaiting confirmation and a switching flag, while a shared flow
 * carries one-off toasts and navigation signals. refresh saves the current login back into the
 * store and reloads the list. Switching puts the target token into the global TokenProvider and
 * checks it with a user-info request. A rejected token removes that account and signs the user
 * out, while a thrown error restores the previous token.
 */
package cn.cynetro.tenyear.ui.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.session.AccountStore
import cn.cynetro.tenyear.data.session.AuthSessionNotifier
import cn.cynetro.tenyear.data.session.SavedAccount
import cn.cynetro.tenyear.data.session.SessionManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 账号切换页 ViewModel：加载账号列表、切换与移除。 */
class SwitchAccountViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)
    private val accountStore: AccountStore = sessionManager.accounts()

    /**
     * Built from the store at construction, so the list is shown before any refresh call.
     */
    private val _uiState = MutableStateFlow(
        SwitchAccountUiState(
            accounts = accountStore.list(),
            currentKey = AccountStore.accountKey(sessionManager.getUser()),
        ),
    )
    val uiState: StateFlow<SwitchAccountUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, events emitted while nothing collects are lost.
     */
    private val _events = MutableSharedFlow<SwitchAccountEvent>()
    val events: SharedFlow<SwitchAccountEvent> = _events.asSharedFlow()

    fun refresh() {
        // 把当前登录用户补存进账号列表（仅在有 token 且有用户信息时）
        val token = sessionManager.getToken()
        val user = sessionManager.getUser()
        if (!token.isNullOrBlank() && user != null) {
            accountStore.upsert(token, user)
        }
        _uiState.update {
            it.copy(accounts = accountStore.list(), currentKey = AccountStore.accountKey(sessionManager.getUser()))
        }
    }

    fun requestRemove(account: SavedAccount) {
        if (_uiState.value.switching) return
        // Only records the choice; nothing is removed until confirmRemove runs.
        _uiState.update { it.copy(pendingRemove = account) }
    }

    fun dismissRemoveDialog() {
        _uiState.update { it.copy(pendingRemove = null) }
    }

    fun confirmRemove() {
        val target = _uiState.value.pendingRemove ?: return
        if (_uiState.value.switching) return
        viewModelScope.launch {
            val key = AccountStore.accountKey(target.user)
            // A null key never matches, so an account whose key is null is always removable.
            if (key != null && key == _uiState.value.currentKey) {
                // 当前账号不可移除，直接关闭对话框
                _uiState.update { it.copy(pendingRemove = null) }
                _events.emit(SwitchAccountEvent.Toast("不能移除当前账号"))
                return@launch
            }
            accountStore.remove(target)
            _uiState.update { it.copy(pendingRemove = null) }
            // refresh saves the signed-in account back into the store and reloads, so the list
            // shows the store without the removed entry.
            refresh()
            _events.emit(SwitchAccountEvent.Toast("已移除该账号"))
        }
    }

    fun switchTo(account: SavedAccount) {
        // 已是当前账号：无需切换
        val key = AccountStore.accountKey(account.user)
        // Checked before the switching flag, so tapping the current account during a check still
        // shows a toast.
        if (key != null && key == _uiState.value.currentKey) {
            viewModelScope.launch { _events.emit(SwitchAccountEvent.Toast("当前已是该账号")) }
            return
        }
        if (_uiState.value.switching) return
        // 该账号没有 token，按登录失效处理
        if (account.token.isBlank()) {
            viewModelScope.launch { onTokenInvalid(account, null) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(switching = true) }
            // 切换前先记下当前 token，请求异常时回滚
            val previousToken = TokenProvider.token
            // 临时换成目标账号的 token 去拉取用户信息，以校验其是否仍有效
            TokenProvider.token = account.token
            try {
                val res = RetrofitClient.api.userInfo()
                // Success needs code 0 and non-null data; any other reply takes the invalid path,
                // passing the server message.
                if (res.code == 0 && res.data != null) {
                    sessionManager.saveLogin(account.token, res.data)
                    TokenProvider.token = account.token
                    AuthSessionNotifier.reset()
                    refresh()
                    _uiState.update { it.copy(switching = false) }
                    _events.emit(SwitchAccountEvent.Toast("已切换账号"))
                    _events.emit(SwitchAccountEvent.SwitchSuccess)
                } else {
                    // This path sets TokenProvider to null instead of restoring the previous
                    // token.
                    onTokenInvalid(account, res.message)
                }
            } catch (e: Exception) {
                // Only a thrown error puts the earlier token back and leaves the session
                // untouched.
                TokenProvider.token = previousToken
                _uiState.update { it.copy(switching = false) }
                _events.emit(SwitchAccountEvent.Toast(e.message ?: "网络异常，请稍后重试"))
            }
        }
    }

    /**
     * Also clears the whole session, so the user ends signed out rather than on the earlier
     * account; a blank or null message falls back to the default toast.
     */
    private suspend fun onTokenInvalid(account: SavedAccount, message: String?) {
        accountStore.remove(account)
        // 清除当前登录状态
        sessionManager.clear()
        TokenProvider.token = null
        _uiState.update { it.copy(switching = false) }
        refresh()
        _events.emit(SwitchAccountEvent.Toast(message?.takeIf { it.isNotBlank() } ?: "该账号登录已失效，请重新登录"))
        _events.emit(SwitchAccountEvent.NeedLogin)
    }
}
