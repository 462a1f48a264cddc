/*
 * Formats an optional price in yuan, with whole amounts shown without decimals.
 */
package cn.cynetro.tenyear.ui.goods

fun formatGoodsDetailPrice(value: Double?): String =
    when {
        value == null -> "--"
        // For example, 12.0 gives "¥12" and 12.5 gives "¥12.50".
        value % 1.0 == 0.0 -> "¥${value.toInt()}"
        else -> "¥${String.format("%.2f", value)}"
    }
