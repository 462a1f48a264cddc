/*
 * Immutable snapshot of settings state: the user, or null when absent, nickname dialog text and
 * visibility, and flags for avatar upload and nickname save.
 */
package cn.cynetro.tenyear.ui.settings

import cn.cynetro.tenyear.data.model.UserInfo

data class SettingsUiState(
    val user: UserInfo? = null,
    val showNicknameDialog: Boolean = false,
    val nicknameInput: String = "",
    val uploadingAvatar: Boolean = false,
    val savingNickname: Boolean = false,
)
