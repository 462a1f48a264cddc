/*
 * Plain JUnit tests of the rules behind the data tab and its report pages: building the period
 * chips and merging server periods, choosing the selected chip, formatting amounts and counts,
 * ordering the sales podium, gating the loading of more detail rows, and deciding when team
 * performance is empty. All run on plain values, and the podium normalisation is the only part
 * reached through a view-model class.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.StatsPeriod
import cn.cynetro.tenyear.data.model.WholesaleDetailItem
import cn.cynetro.tenyear.data.model.WholesaleSummaryBlock
import cn.cynetro.tenyear.data.model.WholesalePodiumItem
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the data tab and its reports rest on. */
class ReportRulesTest {
    @Test
    fun periodsAreThreeDaysThenTheMonthsAndServerEntriesWin() {
        val today = LocalDate.now()
        val local = buildDataPagePeriods()
        // Five periods: the three days from two days back up to today, then this_month and
        // last_month with a null date.
        assertEquals(listOf(2L, 1L, 0L).map { today.minusDays(it).toString() } + listOf(null, null), local.map { it.date })
        assertEquals(listOf("day", "day", "day", "this_month", "last_month"), local.map { it.rangeType })
        // From index 2 on, the labels are today's month and day, then 本月 and 上月.
        assertEquals(listOf("${today.monthValue}月${today.dayOfMonth}日", "本月", "上月"), local.drop(2).map { it.label })

        // The server's daily type is taken for all three days; its labels replace the local ones.
        val server = buildDataPagePeriods(listOf(StatsPeriod("daily", today.toString(), "今日"), StatsPeriod("last_month", null, "11月")))
        assertEquals(listOf("daily", "daily", "daily"), server.take(3).map { it.rangeType })
        assertEquals(listOf("今日", "本月", "11月"), server.drop(2).map { it.label })
    }

    @Test
    fun theSelectedChipFollowsTheAnsweredPeriodWhenItIsShown() {
        val periods = buildDataPagePeriods()
        val today = LocalDate.now().toString()
        // The month keys ignore the date, so last_month is selected even for an unrelated date.
        assertEquals("last_month", resolveDataPeriodKey(StatsPeriod("last_month", "2020-01-01"), periods, "this_month"))
        // A day period is keyed as "day|" followed by its date, so it must match one of the three
        // day chips.
        assertEquals("day|$today", resolveDataPeriodKey(StatsPeriod("day", today), periods, "this_month"))
        // A null answer keeps the fallback key passed in.
        assertEquals("this_month", resolveDataPeriodKey(null, periods, "this_month"))
        // A period that is not among the chips selects the first chip.
        assertEquals(periods[0].selectionKey(), resolveDataPeriodKey(StatsPeriod("week", "2020-01-01"), periods, "this_month"))
    }

    @Test
    fun moneyAndCounts() {
        // formatDataAmount drops a trailing .0 and keeps one decimal: 12.0 gives ¥12 and 12.34
        // gives ¥12.3. Null gives ¥0, and hidden gives **** without ¥.
        assertEquals(listOf("¥12", "¥12.3", "¥0", "****"), listOf(formatDataAmount(12.0, true), formatDataAmount(12.34, true), formatDataAmount(null, true), formatDataAmount(5.0, false)))
        assertEquals(listOf("0", "7", "****"), listOf(formatDataCount(null, true), formatDataCount(7, true), formatDataCount(7, false)))
        // formatNetIncome always keeps one decimal, so 5.26 becomes ¥5.3, and its hidden form
        // keeps the ¥.
        assertEquals(listOf("¥5.0", "¥5.3", "¥-2.5", "¥****"), listOf(formatNetIncome(5.0, true), formatNetIncome(5.26, true), formatNetIncome(-2.5, true), formatNetIncome(5.0, false)))
        // Wholesale money has two decimals, 3.456 becoming ¥3.46, and null becomes ¥0.00.
        assertEquals(listOf("¥3.46", "¥0.00", "0", "12"), listOf(formatWholesaleMoney(3.456), formatWholesaleMoney(null), formatWholesaleCount(null), formatWholesaleCount(12)))
        // Product money drops zero cents, 12.0 becoming ¥12, but keeps two decimals otherwise,
        // 12.5 becoming ¥12.50.
        assertEquals(listOf("¥12", "¥12.50", "¥0"), listOf(formatProductMoney(12.0), formatProductMoney(12.5), formatProductMoney(null)))
    }

    @Test
    fun podiumIsSecondFirstThirdWithVacantSeats() {
        val podium = SalesTopViewModel.normalizePodium(
            listOf(
                WholesalePodiumItem(rank = 1, userId = 7, nickname = "A"),
                WholesalePodiumItem(rank = 3, isVacant = false),
                WholesalePodiumItem(rank = 2, userId = 9, isVacant = true),
            )
        )
        // The input ranks 1, 3, 2 come out as 2, 1, 3, putting first place in the middle.
        assertEquals(listOf(2, 1, 3), podium.map { it.rank })
        // A flagged seat and one with neither user nor nickname are vacant; a missing rank is a vacant seat too.
        assertEquals(listOf(true, false, true), podium.map { it.isVacant })
        // An empty list still gives three seats in the order 2, 1, 3.
        assertEquals(listOf(2, 1, 3), SalesTopViewModel.normalizePodium(emptyList()).map { it.rank })
    }

    @Test
    fun moreRowsLoadOnlyWhileMoreRemainAndTheDetailsAreOpen() = runBlocking {
        var loads = 0
        val more = WholesaleSummaryUiState(hasMoreDetails = true)
        // Rows load only with more remaining, the details expanded (the default state) and true
        // emitted. Of the four collectors, only this first one loads.
        WholesaleDetailsLoadCollector(more) { loads++ }.emit(true)
        WholesaleDetailsLoadCollector(more) { loads++ }.emit(false)
        WholesaleDetailsLoadCollector(more.copy(detailsExpanded = false)) { loads++ }.emit(true)
        WholesaleDetailsLoadCollector(more.copy(hasMoreDetails = false)) { loads++ }.emit(true)
        assertEquals(1, loads)
    }

    @Test
    fun teamPerformanceIsEmptyOnlyWithAllZeroSummaryAndNoRows() {
        // An all-zero summary or a null summary counts as empty, but a nonzero price difference or
        // any detail row does not.
        val zero = WholesaleSummaryBlock(0.0, 0.0, 0.0, 0, 0, 0.0, 0.0)
        assertEquals(true, TeamPerfUiState(summary = zero).isEmptyData)
        assertEquals(true, TeamPerfUiState(summary = null).isEmptyData)
        assertEquals(false, TeamPerfUiState(summary = zero.copy(priceDiff = -1.5)).isEmptyData)
        assertEquals(false, TeamPerfUiState(summary = zero, detailItems = listOf(WholesaleDetailItem(nickname = "A"))).isEmptyData)
    }
}
