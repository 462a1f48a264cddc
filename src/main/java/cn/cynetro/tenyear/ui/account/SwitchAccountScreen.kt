package cn.cynetro.tenyear.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val BrandRed = Color(0xFFF43636)
internal val SubText = Color(0xFF999999)
internal val MenuText = Color(0xFF333333)

@Composable
fun SwitchAccountRoute(
    onBack: () -> Unit,
    onSwitchSuccess: () -> Unit,
    onNeedLogin: () -> Unit,
    onAddAccount: () -> Unit,
) {}
