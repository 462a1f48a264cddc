/*
 * Holds the profile screen state. It starts from the user stored by SessionManager and copies the
 * stored token into the shared TokenProvider. It then fetches user info and stats in sequence
 * through RetrofitClient, publishing each result through uiState. Logout removes the current
 * account from the saved account list, clears the session and resets the shared token.
 */
package cn.cynetro.tenyear.ui.mine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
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

class MineViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    /**
     * Starts from the locally stored user, so the screen has data before refresh finishes.
     */
    private val _uiState = MutableStateFlow(
        MineUiState(user = sessionManager.getUser())
    )
    val uiState: StateFlow<MineUiState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<MineEvent>()
    val events: SharedFlow<MineEvent> = _events.asSharedFlow()

    init {
        // 恢复持久化 token 并确保已保存到账号列表
        TokenProvider.token = sessionManager.getToken()
        val savedToken = sessionManager.getToken()
        val savedUser = sessionManager.getUser()
        // A pair is upserted into the account list only when the token is non-blank and a user is
        // stored; otherwise the list is left unchanged.
        if (savedToken != null && savedToken.isNotBlank() && savedUser != null) {
            sessionManager.accounts().upsert(savedToken, savedUser)
        }
        refresh()
    }

    fun refresh() {
        // 每次刷新时重新从 SessionManager 读取 token
        TokenProvider.token = sessionManager.getToken()
        _uiState.update { it.copy(user = sessionManager.getUser()) }
        // loading spans both calls and is cleared even when either call fails, because both are
        // wrapped in runCatching.
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true) }
            // 依次调用 userInfo 和 userStats
            val userInfoResult = runCatching { RetrofitClient.api.userInfo() }

            runCatching {
                val response = userInfoResult.getOrNull()
                // A response is used only when code is 0 and data is non-null. The stats from
                // userInfo replace the old stats only if present, because of the ?: fallback.
                if (response?.code == 0 && response.data != null) {
                    sessionManager.setUser(response.data)
                    _uiState.update { it.copy(user = response.data, stats = response.data.stats ?: it.stats) }
                }
            }
            val statsResult = runCatching { RetrofitClient.api.userStats() }
            runCatching {
                val response = statsResult.getOrNull()
                if (response?.code == 0 && response.data != null) {
                    // userStats runs after userInfo, so its stats overwrite any stats taken from
                    // userInfo.
                    _uiState.update { it.copy(stats = response.data) }
                }
            }
            _uiState.update { it.copy(loading = false) }
        }
    }

    fun logout() {
        clearLocalSession()
    }

    private fun clearLocalSession() {
        val token = sessionManager.getToken()
        val user = sessionManager.getUser()
        if (user != null) {
            // With no stored user, nothing is removed. A null token becomes an empty string
            // through orEmpty() before the SavedAccount is built for matching.
            sessionManager.accounts().remove(SavedAccount(token.orEmpty(), user))
        }
        sessionManager.clear()
        // Resets the process-wide token that init and refresh copy from the session.
        TokenProvider.token = null
    }
}
