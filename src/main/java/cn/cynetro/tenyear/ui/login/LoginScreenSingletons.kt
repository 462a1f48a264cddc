package cn.cynetro.tenyear.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 登录页中复用的可组合 lambda
 */
internal object LoginScreenSingletons {
    // 返回按钮图标
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.Black
        )
    }

    // 预览用：默认状态、空回调的登录页
    val defaultLoginScreen: @Composable () -> Unit = {
        LoginScreen(
            LoginUiState(),
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            onBack = null
        )
    }
}
