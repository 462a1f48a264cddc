/*
 * Holds a parameterless composable slot for the change-password screen: a black back arrow that
 * auto-mirrors in right-to-left layouts.
 */
package cn.cynetro.tenyear.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Stored as a value, so each use shares the same lambda instance.
 */
internal val ChangePasswordBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = Color.Black
    )
}
