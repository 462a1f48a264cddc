package cn.cynetro.tenyear.ui.settings

/**
 * 改密页 UI 状态。
 * 只保存输入值、密码可见性与提交中状态，不承载接口错误。
 */
data class ChangePasswordUiState(
    val oldPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val oldVisible: Boolean = false,
    val newVisible: Boolean = false,
    val confirmVisible: Boolean = false,
    val loading: Boolean = false
)
