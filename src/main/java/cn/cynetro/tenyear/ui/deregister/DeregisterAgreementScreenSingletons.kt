/*
 * Holds the back icon, the retry and cancel labels and the confirmation text as composable lambdas
 * stored in object-level vals. Because they live in an object, the same lambda instances are
 * passed on every call instead of new ones being created. The RowScope receivers match the content
 * slot of Material3 buttons.
 */
package cn.cynetro.tenyear.ui.deregister

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object DeregisterAgreementScreenSingletons {
    val backIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = TitleText
        )
    }

    val retryText: @Composable (RowScope.() -> Unit) = {
        Text(text = "重试", color = BrandRed)
    }

    val cancelText: @Composable (RowScope.() -> Unit) = {
        Text(text = "取消")
    }

    val confirmText: @Composable (() -> Unit) = {
        Text(text = "确认提交注销申请？")
    }
}
