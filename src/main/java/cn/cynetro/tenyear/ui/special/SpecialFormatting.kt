/*
 * Formats prices and countdowns as display text for the special screen.
 */
package cn.cynetro.tenyear.ui.special

fun formatSpecialPrice(value: Double?): String {
    if (value == null) return "--"
    // Whole values drop their decimals and others keep two: 12.0 gives ¥12 and 12.5 gives ¥12.50.
    return "¥${if (value % 1.0 == 0.0) value.toInt().toString() else String.format("%.2f", value)}"
}

fun formatSpecialCountdown(seconds: Int?): String? {
    // Missing or negative seconds yield null.
    if (seconds == null || seconds < 0) return null
    // For example, 90061 seconds gives 1 day, 01:01:01, and the day count is not zero-padded.
    val days = seconds / 86_400
    val hours = seconds % 86_400 / 3_600
    val minutes = seconds % 3_600 / 60
    val remainingSeconds = seconds % 60
    return buildString {
        append("仅剩")
        append(days)
        append("天 ")
        append(hours.toString().padStart(2, '0'))
        append(":")
        append(minutes.toString().padStart(2, '0'))
        append(":")
        append(remainingSeconds.toString().padStart(2, '0'))
    }
}
