package cn.cynetro.tenyear.ui.data

/** One card of a data section: the formatted value over its label. */
data class DataStatItem(
    val value: String,
    val label: String,
)
