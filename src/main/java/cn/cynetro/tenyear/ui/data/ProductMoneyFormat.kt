/*
 * Renders a nullable amount as ¥ text: 3.0 gives ¥3, 12.5 gives ¥12.50.
 */
package cn.cynetro.tenyear.ui.data

fun formatProductMoney(value: Double?): String = when {
    value == null -> "¥0"
    value % 1.0 == 0.0 -> "¥${value.toLong()}"
    else -> "¥${String.format("%.2f", value)}"
}
