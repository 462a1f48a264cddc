package cn.cynetro.tenyear.ui.protocol

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * [ProtocolScreen] 的返回图标 lambda 的单例，避免每次重组都新开一个 lambda 实例。
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = TitleText,
    )
}

/**
 * [ProtocolScreen] "重试"按钮文案的单例，避免每次重组都新开一个 lambda 实例。
 */
internal val retryText: @Composable RowScope.() -> Unit = {
    Text(text = "重试", color = BrandRed)
}
