/*
 * Immutable login-screen snapshot holding the entry mode, typed fields, loading flags, countdown
 * and messages; the defaults describe an empty, idle account-mode form.
 */
package cn.cynetro.tenyear.ui.login

data class LoginUiState(
    val mode: LoginMode = LoginMode.ACCOUNT,
    val mobile: String = "",
    val smsCode: String = "",
    val password: String = "",
    val passwordVisible: Boolean = false,
    val agreedToTerms: Boolean = false,
    val loading: Boolean = false,
    val sendingSms: Boolean = false,
    val countdown: Int = 0,
    val debugHint: String? = null,
    val errorMessage: String? = null,
)
