package cn.cynetro.tenyear.ui.mine

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so only code in this file can create entries.
 */
private data class MenuItem(
    val icon: ImageVector,
    val title: String,
)
