/*
 * Disposable effect result that, when disposed, copies the session manager's token back into
 * TokenProvider if a back callback exists and login has not succeeded; otherwise the current token
 * stays untouched.
 */
package cn.cynetro.tenyear.ui.login

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.session.SessionManager

internal class LoginRouteDisposable(
    private val onBack: (() -> Unit)?,
    private val sessionManager: SessionManager,
    private val loginSucceeded: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // 未登录成功就离开时，恢复会话中保存的 token
        if (onBack != null && !loginSucceeded.value) {
            TokenProvider.token = sessionManager.getToken()
        }
    }
}
