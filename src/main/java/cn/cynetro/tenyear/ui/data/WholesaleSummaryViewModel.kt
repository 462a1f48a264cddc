package cn.cynetro.tenyear.ui.data

/** ¥ + 两位小数 */
fun formatWholesaleMoney(value: Double?): String {
    // Null shows as zero rather than blank.
    if (value == null) return "¥0.00"
    // Rounds to two places in the default locale, e.g. 3.456 gives ¥3.46.
    return "¥" + String.format("%.2f", value)
}

fun formatWholesaleCount(value: Int?): String = (value ?: 0).toString()
