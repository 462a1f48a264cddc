package cn.cynetro.tenyear.ui.account

import cn.cynetro.tenyear.data.session.SavedAccount

/**
 * “切换账号”页面状态。
 */
data class SwitchAccountUiState(
    val accounts: List<SavedAccount> = emptyList(),
    val currentKey: String? = null,
    val switching: Boolean = false,
    /** 待确认移除的账号（弹出删除确认框）；null 表示未在确认 */
    val pendingRemove: SavedAccount? = null,
)
