/*
 * Formats order prices and date ranges for display.
 */
package cn.cynetro.tenyear.ui.order

fun formatOrderPrice(value: Double?): String {
    if (value == null) return "¥ --"
    // Whole values drop the decimals: 12.0 shows as ¥ 12, 12.5 as ¥ 12.5; other values round to
    // one decimal.
    return if (value % 1.0 == 0.0) "¥ ${value.toInt()}" else "¥ ${String.format("%.1f", value)}"
}

fun formatOrderDateRange(dateFrom: String, dateTo: String): String {
    if (dateFrom.isBlank() || dateTo.isBlank()) return "--"
    // Unparseable dates fall back to the raw strings.
    return try {
        val inputFmt = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val outputFmt = java.time.format.DateTimeFormatter.ofPattern("MM-dd")
        val from = java.time.LocalDate.parse(dateFrom, inputFmt).format(outputFmt)
        val to = java.time.LocalDate.parse(dateTo, inputFmt).format(outputFmt)
        "$from 至 $to"
    } catch (_: Exception) {
        "$dateFrom 至 $dateTo"
    }
}
