/*
 * Immutable mine-page snapshot, where the user defaults to null, the stats to a default UserStats
 * and loading to false.
 */
package cn.cynetro.tenyear.ui.mine

import cn.cynetro.tenyear.data.model.UserInfo
import cn.cynetro.tenyear.data.model.UserStats

data class MineUiState(
    val user: UserInfo? = null,
    val stats: UserStats = UserStats(),
    val loading: Boolean = false,
)
