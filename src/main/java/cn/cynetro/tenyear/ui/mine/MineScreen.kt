package cn.cynetro.tenyear.ui.mine

import androidx.compose.runtime.Composable

/**
 * The mine tab: eleven navigations, then the bottom tab bar's handler.
 */
@Composable
fun MineRoute(
    onSettings: () -> Unit,
    onInviteConfirm: () -> Unit,
    onInviteFriends: () -> Unit,
    onAddressList: () -> Unit,
    onAftersaleManage: () -> Unit,
    onAftersaleContact: () -> Unit,
    onRefundConfirm: () -> Unit,
    onExportTaskList: () -> Unit,
    onDirectWholesale: () -> Unit,
    onTeamWholesale: () -> Unit,
    onRealname: () -> Unit,
    onTabClick: (String) -> Unit,
) {}
