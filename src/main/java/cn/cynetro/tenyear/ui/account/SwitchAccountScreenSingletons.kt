/*
 * Fixed composable lambdas for the switch-account screen: a back arrow, the confirm and cancel
 * labels, the remove-account prompt and a delete icon. As top-level vals they are created once, so
 * every recomposition passes the same lambda instance.
 */
package cn.cynetro.tenyear.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val topBarBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.Black)
}

/**
 * The RowScope receiver lets this be passed directly as the content slot of a Material3 Button or
 * TextButton.
 */
internal val confirmButtonText: @Composable RowScope.() -> Unit = {
    Text("确认", color = BrandRed, fontSize = 15.sp)
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text("取消", color = SubText, fontSize = 15.sp)
}

internal val removeAccountDialogText: @Composable () -> Unit = {
    Text(
        "确认要移除该账号吗？",
        color = MenuText,
        fontSize = 17.sp,
        fontWeight = FontWeight.Medium,
    )
}

internal val removeAccountIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.DeleteOutline, contentDescription = "移除账号", modifier = Modifier.size(22.dp), tint = Color(0xFF999999))
}
