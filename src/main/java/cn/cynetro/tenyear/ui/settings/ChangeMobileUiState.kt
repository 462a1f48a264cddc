package cn.cynetro.tenyear.ui.settings

/**
 * 换绑：验证旧手机号阶段保存验证码；绑定新手机阶段保存新手机号与验证码。
 * 双阶段倒计时独立。
 */
data class ChangeMobileUiState(
    val step: ChangeMobileStep = ChangeMobileStep.VERIFY_OLD,
    val currentMobile: String = "",
    val oldSmsCode: String = "",
    val newMobile: String = "",
    val newSmsCode: String = "",
    val loading: Boolean = false,
    val sendingOldSms: Boolean = false,
    val sendingNewSms: Boolean = false,
    val oldCountdown: Int = 0,
    val newCountdown: Int = 0,
    val debugHint: String? = null
)
