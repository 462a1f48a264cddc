package cn.cynetro.tenyear.ui.settings

import androidx.compose.runtime.Composable

@Composable
fun ChangePasswordRoute(
    onBack: () -> Unit,
    onNeedRelogin: () -> Unit,
) {}
