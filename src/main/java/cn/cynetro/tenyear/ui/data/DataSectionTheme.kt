package cn.cynetro.tenyear.ui.data

import androidx.compose.ui.graphics.Color

/**
 * Visible to the whole ui.data package.
 */
internal data class DataSectionTheme(
    val accent: Color,
    val valueBg: Color,
)
