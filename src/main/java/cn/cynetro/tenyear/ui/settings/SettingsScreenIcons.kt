/*
 * Supplies two parameterless icon slots for the settings screen: a 20 dp outlined close mark
 * tinted with HintGray, and a black back arrow that auto-mirrors in right-to-left layouts.
 */
package cn.cynetro.tenyear.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The size is fixed at 20 dp instead of the Icon default, and the close mark carries the content
 * description "关闭".
 */
internal val SettingsCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Close,
        contentDescription = "关闭",
        modifier = Modifier.size(20.dp),
        tint = HintGray
    )
}

/**
 * Same arrow, tint and content description as the back icons on the change-mobile and
 * change-password screens.
 */
internal val SettingsBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = Color.Black
    )
}
