package cn.cynetro.tenyear.ui.groupbuy

/**
 * Negative input counts as zero. Example: 90061 seconds gives 1 day, 1 hour, 1 minute, 1 second.
 */
fun countdownParts(seconds: Int): CountdownParts {
    val totalSeconds = seconds.coerceAtLeast(0)
    return CountdownParts(
        days = totalSeconds / 86_400,
        hours = (totalSeconds % 86_400) / 3_600,
        minutes = (totalSeconds % 3_600) / 60,
        seconds = totalSeconds % 60,
    )
}

fun formatPrice(value: Double?): String {
    if (value == null) return "--"
    // Whole amounts are shown without decimals
    return if (value % 1.0 == 0.0) {
        "¥${value.toInt()}"
    } else {
        "¥${"%.2f".format(value)}"
    }
}
