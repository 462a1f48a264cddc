/*
 * Builds the fixed list of five selectable statistics periods and formats amounts and counts for
 * the data page. buildDataPagePeriods always yields three days (oldest first) followed by this
 * month and last month, taking server entries where they match and local placeholders otherwise.
 * resolveDataPeriodKey picks which of those periods stays selected. The formatters mask values
 * when hidden and round shown amounts to one decimal.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.StatsPeriod
import java.time.LocalDate
import java.time.format.DateTimeFormatter

fun buildDataPagePeriods(apiPeriods: List<StatsPeriod> = emptyList()): List<StatsPeriod> {
    val fmt = DateTimeFormatter.ISO_LOCAL_DATE
    val labelFmt = DateTimeFormatter.ofPattern("M月d日")
    val today = LocalDate.now()

    // Range type of the daily entries: the first non-month period with a date, else "day"
    val dayRangeType = apiPeriods.firstOrNull { period ->
        period.rangeType != "this_month" &&
            period.rangeType != "last_month" &&
            !period.date.isNullOrBlank()
    }?.rangeType ?: "day"

    // Offsets 2, 1, 0 give two days ago, yesterday and today, so the oldest day comes first.
    val days = (2 downTo 0).map { offset ->
        val date = today.minusDays(offset.toLong())
        val dateStr = date.format(fmt)
        // A server entry is reused only when both date and range type match, keeping its label;
        // otherwise a placeholder gets a month-day label.
        apiPeriods.firstOrNull { it.date == dateStr && it.rangeType == dayRangeType }
            ?: StatsPeriod(dayRangeType, dateStr, date.format(labelFmt))
    }
    val thisMonth = apiPeriods.firstOrNull { it.rangeType == "this_month" }
        ?: StatsPeriod("this_month", null, "本月")
    val lastMonth = apiPeriods.firstOrNull { it.rangeType == "last_month" }
        ?: StatsPeriod("last_month", null, "上月")
    return days + listOf(thisMonth, lastMonth)
}

internal fun resolveDataPeriodKey(
    current: StatsPeriod?,
    displayPeriods: List<StatsPeriod>,
    fallback: String
): String {
    // A blank key from the server counts as absent, so the caller's previous selection is used
    // instead.
    val key = current?.selectionKey()?.takeIf { it.isNotBlank() } ?: fallback
    // If the key is not among the displayed periods, the first displayed period is chosen instead.
    if (displayPeriods.any { it.selectionKey() == key }) return key
    return displayPeriods.firstOrNull()?.selectionKey().orEmpty()
}

fun formatDataAmount(value: Double?, visible: Boolean): String {
    if (!visible) return "****"
    if (value == null) return "¥0"
    // Whole values drop the decimals: 12.0 gives "¥12", while 12.34 falls through and gives
    // "¥12.3".
    if (value % 1.0 == 0.0) return "¥${value.toInt()}"
    return "¥${"%.1f".format(value)}"
}

fun formatDataCount(value: Int?, visible: Boolean): String {
    if (!visible) return "****"
    return (value ?: 0).toString()
}

fun formatNetIncome(value: Double, visible: Boolean): String {
    if (!visible) return "¥****"
    // Unlike formatDataAmount, whole values keep one decimal: 12.0 gives "¥12.0", and 12.34 gives
    // "¥12.3".
    val base = if (value % 1.0 == 0.0) {
        value.toInt().toString() + ".0"
    } else {
        "%.1f".format(value)
    }
    return "¥$base"
}
