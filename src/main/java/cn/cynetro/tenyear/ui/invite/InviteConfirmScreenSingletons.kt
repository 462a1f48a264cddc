/*
 * Holds fixed composable lambdas for the invite review screen. They cover a black back arrow, the
 * bold 18sp title, an empty slot and two row labels. Each is an object property, so it is built
 * once and every use shares the same instance.
 */
package cn.cynetro.tenyear.ui.invite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** 邀请审核页 Compose 单例 lambda，加速重复创建 */
internal object InviteConfirmScreenSingletons {
    /**
     * Tinted black, unlike the white icons on the invite friends screen.
     */
    val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.Black) }

    val titleText: @Composable () -> Unit = { Text("审核邀请", fontSize = 18.sp, fontWeight = FontWeight.Bold) }

    /**
     * Emits no UI, so any slot given this lambda stays blank.
     */
    val emptySlot: @Composable () -> Unit = {}

    /**
     * The RowScope receiver matches the content type that Material3 buttons take.
     */
    val rejectAuditText: @Composable RowScope.() -> Unit = { Text("拒审") }

    val retryText: @Composable RowScope.() -> Unit = { Text("重试") }
}
