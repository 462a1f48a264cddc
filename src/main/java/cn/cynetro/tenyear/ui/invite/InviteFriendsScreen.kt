package cn.cynetro.tenyear.ui.invite

import androidx.compose.runtime.Composable

/** 邀请好友：邀请码、二维码和保存海报。 */
@Composable
fun InviteFriendsRoute(
    onBack: () -> Unit,
) {}
