package cn.cynetro.tenyear.ui.settings

import androidx.compose.runtime.Composable

@Composable
fun SettingsRoute(
    onBack: () -> Unit,
    onChangeMobile: () -> Unit,
    onChangePassword: () -> Unit,
    onUserAgreement: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onSwitchAccount: () -> Unit,
    onDeregister: () -> Unit,
    onLoggedOut: () -> Unit,
) {}
