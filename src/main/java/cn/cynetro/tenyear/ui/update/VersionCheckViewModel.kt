package cn.cynetro.tenyear.ui.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.config.AppConfig
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 启动时检查一次新版本；有更新则弹框 */
class VersionCheckViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(VersionUpdateUiState())
    val uiState: StateFlow<VersionUpdateUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            _uiState.update { it.copy(checking = true) }
            // A failed check is silent: the app simply goes on without the prompt.
            val data = runCatching { RetrofitClient.api.checkVersion(versionCode = AppConfig.APP_VERSION) }
                .getOrNull()?.takeIf { it.code == 0 }?.data
            _uiState.update { it.copy(checking = false, versionInfo = data, showDialog = data?.hasUpdate == true) }
        }
    }

    fun dismissDialog() {
        _uiState.update { it.copy(showDialog = false) }
    }
}
