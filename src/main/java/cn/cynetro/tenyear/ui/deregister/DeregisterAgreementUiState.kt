/*
 * Immutable snapshot of the screen: agreement loading and content, the read countdown, dialog and
 * submission flags, and the pending application's dates, remaining days and cooldown.
 */
package cn.cynetro.tenyear.ui.deregister

data class DeregisterAgreementUiState(
    val loading: Boolean = true,
    val title: String = "账号注销协议",
    val html: String? = null,
    val errorMessage: String? = null,
    val countdownSeconds: Int = 15,
    val readFinished: Boolean = false,
    val showFinalConfirm: Boolean = false,
    val submitting: Boolean = false,
    val pending: Boolean = false,
    val applyAt: String? = null,
    val effectiveAt: String? = null,
    val remainDays: Int = 0,
    val cooldownDays: Int = 7
)
