package cn.cynetro.tenyear.ui.mine

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One entry of the mine page menu: an icon and its title.
 */
internal data class MenuItem(
    val icon: ImageVector,
    val title: String,
)
