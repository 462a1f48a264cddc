/*
 * Dispatches login events as a suspend function: a toast event shows its message, while login
 * success sets the supplied flag to true before calling the success callback.
 */
package cn.cynetro.tenyear.ui.login

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.cynetro.tenyear.util.AppToast

internal class LoginEventHandler(
    private val context: Context,
    private val onLoginSuccess: () -> Unit,
    private val loginSucceeded: MutableState<Boolean>
) : suspend (LoginEvent) -> Unit {
    override suspend fun invoke(event: LoginEvent) {
        when (event) {
            is LoginEvent.Toast -> AppToast.show(context, event.message)
            LoginEvent.LoginSuccess -> {
                loginSucceeded.value = true
                onLoginSuccess()
            }
        }
    }
}
