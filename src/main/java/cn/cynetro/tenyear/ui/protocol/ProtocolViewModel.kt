/*
 * Loads the protocol text for one type and exposes it as a read-only StateFlow of ProtocolUiState.
 * The constructor seeds a default title, init starts the first load, and load can be called again
 * to retry. Each load marks loading and fetches from the privacy or agreement endpoint. On success
 * it replaces the whole state; on failure it keeps the current title and html and only adds an
 * error message.
 */
package cn.cynetro.tenyear.ui.protocol

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.ProtocolType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 协议页ViewModel, 按type加载用户协议/隐私政策。
 */
class ProtocolViewModel(
    private val type: String,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        ProtocolUiState(
            title = when (type) {
                // Any type other than PRIVACY_POLICY, including unknown values, gets the user
                // agreement title here and the user agreement endpoint in load.
                ProtocolType.PRIVACY_POLICY -> "隐私协议"
                else -> "用户协议"
            },
        ),
    )
    val uiState: StateFlow<ProtocolUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    /** 重新加载协议数据。 */
    fun load() {
        viewModelScope.launch {
            // Clearing errorMessage lets a retry show loading instead of the old error.
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val resp = when (type) {
                    ProtocolType.PRIVACY_POLICY -> RetrofitClient.api.privacyPolicy()
                    else -> RetrofitClient.api.userAgreement()
                }
                // Both a nonzero code and null data count as failure, so code 0 with data null
                // still reaches the else branch.
                if (resp.code == 0 && resp.data != null) {
                    val data = resp.data
                    _uiState.update {
                        // A fresh state leaves errorMessage null, and a null or blank server title
                        // falls back to the current default title.
                        ProtocolUiState(
                            loading = false,
                            title = data.title?.takeIf { t -> t.isNotBlank() } ?: it.title,
                            html = data.content,
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(loading = false, errorMessage = resp.message ?: "加载失败")
                    }
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        errorMessage = e.message?.takeIf { msg -> msg.isNotBlank() } ?: "网络异常",
                    )
                }
            }
        }
    }
}
