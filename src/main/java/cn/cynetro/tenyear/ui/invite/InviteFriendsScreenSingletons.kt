/*
 * Holds fixed composable lambdas for the invite friends screen: white help and back icons and a
 * white retry label. Each is an object property initialised once, so every use shares the same
 * lambda instance instead of a new one.
 */
package cn.cynetro.tenyear.ui.invite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 邀请好友页 Compose 单例 lambda，加速重复创建 */
internal object InviteFriendsScreenSingletons {
    /**
     * The content description gives accessibility services a label for an icon that has no text.
     */
    val helpIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Outlined.HelpOutline, contentDescription = "帮助", tint = Color.White) }

    val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White) }

    /**
     * The RowScope receiver fits button content; the colour is set explicitly to white.
     */
    val retryText: @Composable RowScope.() -> Unit = { Text("重试", color = Color.White) }
}
