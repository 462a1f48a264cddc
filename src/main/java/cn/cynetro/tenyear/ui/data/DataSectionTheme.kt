package cn.cynetro.tenyear.ui.data

import androidx.compose.ui.graphics.Color

/**
 * Private to this file, so only code in this file can use it.
 */
private data class DataSectionTheme(
    val accent: Color,
    val valueBg: Color,
)
