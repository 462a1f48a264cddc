/*
 * Drives the data tab's report pages through Compose test finders while asking the same test
 * back-end, through api { }, for the figures each page should show, so assertions follow the seed
 * data instead of hard-coding amounts. Expected texts are built with formatWholesaleMoney and
 * formatProductMoney from those answers. Some tests first change the back-end through
 * TestBackend.control, either adding goods and an order or holding one endpoint's answers back
 * 3000 ms. The held-back tests click a second choice before the first answer returns, then check
 * that only the later choice's data stays. switchTo drives the wholesaler switch sheet shared by
 * several tests.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.model.OrderReportItem
import cn.cynetro.tenyear.data.model.OrderReportRequest
import cn.cynetro.tenyear.data.model.ReportReceiver
import cn.cynetro.tenyear.mine.Team
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Test

/** The five report pages, reached from the data tab, as user 3 (华南大批发; team 深圳中批发 and its 南山小批发) sees them. */
class ReportsTest : DataAppTest() {
    /**
     * Read when the test instance is made, and JUnit makes one per test method, so the date chip,
     * picked ranges and api date strings in a test all use the same day.
     */
    private val today = LocalDate.now()

    @Test
    fun wholesaleSummaryForMonthsWithDetailRowsAndTips() {
        openDataTab("13800000003")
        openReport("批发数据汇总")
        // The page is expected to open on this month, so the back-end's this_month summary gives
        // the amount to wait for; a null data or summary fails the test here.
        val month = api { wholesaleSummary(rangeType = "this_month") }.data!!.summary!!
        waitForText(formatWholesaleMoney(month.salesAmount))
        // one detail row for the viewed user and one per team member
        waitForRow("深圳中批发")
        waitForRow("南山小批发")

        compose.onNodeWithText("上月").performClick()
        // After 上月 the range label must read from day 1 to the last day of the previous month;
        // atEndOfMonth gives 28, 29, 30 or 31 as that month has.
        val last = YearMonth.now().minusMonths(1)
        waitForText("${last.atDay(1)} 至 ${last.atEndOfMonth()}")
        val lastSummary = api { wholesaleSummary(rangeType = "last_month") }.data!!.summary!!
        waitForRow(formatWholesaleMoney(lastSummary.amountSubmit))

        // The detail header counts its rows: the viewed user plus two team members make 3.
        // Clicking it folds the rows away, and 展开 brings them back.
        waitForRow("明细（3）")
        compose.onNodeWithText("明细（3）").performClick()
        waitGone("深圳中批发")
        compose.onNodeWithText("展开").performClick()
        waitForRow("深圳中批发")

        waitForRow(hasContentDescription("有效金额 说明"))
        // The info icon is found by its content description, and tapping it must raise the toast
        // explaining the valid amount.
        compose.onNodeWithContentDescription("有效金额 说明").performClick()
        waitForToast("有效金额：扣除已退款订单后的上交金额")
    }

    @Test
    fun productStatsForARange() {
        openDataTab("13800000003")
        openReport("产品数据查询")
        // user 3's seed order of yesterday: 原木抽纸
        pickRange(today.minusDays(1), today)
        // LocalDate.toString gives ISO yyyy-MM-dd, matching the picked range; first { } throws if
        // the seed order's product is missing, so the test fails before the UI checks.
        val row = api { wholesaleProductStats(dateFrom = today.minusDays(1).toString(), dateTo = today.toString()) }
            .data!!.items!!.first { it.title == "原木抽纸" }
        waitForText("原木抽纸")
        // Only a substring is matched because the row's text runs on past the amount; the other
        // test's row format adds a freight part.
        waitForText("单数 ${row.orderCount}  ·  金额 ${formatProductMoney(row.amount)}", substring = true)
    }

    @Test
    fun productStatsLoadMorePages() {
        // user 8 orders 21 new goods this month: a page holds 20 rows, the cheapest comes with the next
        val skus = JsonParser.parseString(TestBackend.control("POST", "goods/add?n=21&category_id=96&title=%E7%BB%9F%E8%AE%A1%E5%93%81"))
            .asJsonObject["data"].asJsonObject["sku_ids"].asJsonArray.map { OrderReportItem(skuId = it.asInt) }
        loginAs("13800000008")
        val receiver = ReportReceiver("统计收件人", "13912345678", "浙江省", "杭州市", "西湖区", "文三路1号")
        // Code 0 is the back-end's success answer; the order must be accepted before the report
        // can count those goods.
        assertEquals(0, api { orderReport(OrderReportRequest(receiver = receiver, items = skus)) }.code)
        openDataTab("13800000008")
        openReport("产品数据查询")
        // 统计品21 is expected on the first page, and 统计品1 only once the list has loaded its next
        // page.
        waitForText("统计品21")
        waitForRow("统计品1")
    }

    @Test
    fun summaryDetailsAndSelfRankLoadMorePages() {
        // a wholesaler under 总部 with 21 team members: 22 rows in each list, 20 a page
        val me = Team.newMember("翻页批发", Team.login("13800000001"))
        // %02d pads the number, so it = 0 gives 翻页成员01 and it = 20 gives 翻页成员21.
        repeat(21) { Team.newMember("翻页成员%02d".format(it + 1), me) }
        openDataTab(me.mobile)
        openReport("批发数据汇总")
        waitForRow("翻页成员21")
        // back() returns to the report list, so the second report opens from the same data tab
        // with the same user.
        back()
        openReport("自销龙虎榜")
        waitForRow("翻页成员21")
    }

    @Test
    fun selfRankByLevel() {
        openDataTab("13800000003")
        openReport("自销龙虎榜")
        waitForText("深圳中批发")
        waitForText("南山小批发")
        waitForText("中批发") // the level chips come with their own request
        // Picking the 中批发 level must drop the 小批发 team member and keep the 中批发 one.
        compose.onNodeWithText("中批发").performClick()
        waitGone("南山小批发")
        waitForText("深圳中批发")
    }

    @Test
    fun salesBoardForAChosenDateAndLevelWithMyRankAndMedals() {
        openDataTab("13800000006")
        openRow("销售排行榜")
        waitForText("我的排名")
        // yesterday's seed orders: 华南大批发 (155.6) before 西湖小批发 (78)
        compose.onNodeWithText(today.toString()).performClick()
        pickDate(today.minusDays(1))
        waitForText("华南大批发")
        // The medals are matched by content description, one for each of the two ranked rows.
        compose.onNodeWithContentDescription("第1名").assertExists()
        compose.onNodeWithContentDescription("第2名").assertExists()
        compose.onNodeWithText("2").assertExists()

        compose.onNodeWithText("所有级别").performClick()
        waitForText("小批发")
        compose.onNodeWithText("小批发").performClick()
        waitGone("华南大批发")
        // With the 小批发 filter only one row is left, so the rank 1 shows and the second medal is
        // gone.
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithContentDescription("第2名").assertDoesNotExist()
    }

    @Test
    fun teamPerformanceSummaryRowsAndTheEmptyState() {
        openDataTab("13800000003")
        openReport("团队业绩查询")
        val data = api { wholesaleTeamPerf(rangeType = "this_month") }.data!!
        waitForText(formatWholesaleMoney(data.summary!!.salesAmount))
        // Each nickname the back-end lists for this month must appear as a row; a null nickname
        // fails the test.
        data.details!!.items!!.forEach { waitForRow(it.nickname!!) }
        // A range years before the seed data has no team results, so the empty-state text must
        // show.
        pickRange(LocalDate.of(2020, 1, 1), LocalDate.of(2020, 1, 31))
        waitForText("该时段团队暂无业绩")
    }

    @Test
    fun eachReportForAnotherWholesalerAndBackToMyself() {
        openDataTab("13800000003")
        openReport("批发数据汇总")
        waitForRow("深圳中批发")
        switchTo("南山", "TY8007 · 小批发")
        waitGone("深圳中批发")
        // back to myself: the sheet lists me first
        compose.onNodeWithText("切换批发商").performClick()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNodeWithText("搜索").performClick()
        waitForText("华南大批发（自己）")
        compose.onNodeWithText("华南大批发（自己）").performClick()
        // The sheet's search button going away shows the sheet has closed.
        waitGone("搜索")
        waitForRow("深圳中批发")
        back()

        openReport("自销龙虎榜")
        waitForRow("深圳中批发")
        switchTo("南山", "TY8007 · 小批发")
        waitGone("深圳中批发")
        back()

        openReport("团队业绩查询")
        switchTo("南山", "TY8007 · 小批发")
        // The chosen 小批发 wholesaler has no team results, so the team report shows its empty state.
        waitForText("该时段团队暂无业绩")
        back()

        openReport("产品数据查询")
        // a row this month's list shows only for me or only for TY8005 (other tests' orders add to both)
        fun rows(inviteCode: String?) = api { wholesaleProductStats("this_month", inviteCode = inviteCode) }.data!!.items!!
            .map { "单数 ${it.orderCount ?: 0}  ·  金额 ${formatProductMoney(it.amount)}  ·  运费 ${formatProductMoney(it.freight)}" }
        val mine = rows(null)
        val theirs = rows("TY8005")
        val mineOnly = mine.firstOrNull { it !in theirs }
        mineOnly?.let { waitForRow(it) }
        switchTo("TY8005", "TY8005 · 中批发")
        // If TY8005 has a line the user lacks, it must appear; otherwise the user's own unique
        // line must vanish. When neither list has such a line, mineOnly!! throws and the test
        // fails.
        theirs.firstOrNull { it !in mine }?.let { waitForRow(it) } ?: waitGone(mineOnly!!)
    }

    @Test
    fun productStatsAndTeamPerformanceDropALateAnswerForAnEarlierMonth() {
        // For a 30-day month this gives day 1 至 day 30, the label the page shows for that month.
        fun range(month: YearMonth) = "${month.atDay(1)} 至 ${month.atEndOfMonth()}"
        openDataTab("13800000003")
        for ((report, path) in listOf("产品数据查询" to "productStats", "团队业绩查询" to "teamPerf")) {
            openReport(report)
            // Waiting for idle before setting the delay keeps the page's first load out of it.
            waitForNetworkIdle()
            // 上月's answer is held back; 本月 is picked before it comes
            TestBackend.control("POST", "delay?path=wholesale/$path&ms=3000")
            compose.onNodeWithText("上月").performClick()
            compose.onNodeWithText("本月").performClick()
            waitForNetworkIdle()
            // Both clicks go to the delayed path; once all answers are in, the last month's label
            // must be absent and this month's present, so a late answer does not replace the later
            // choice.
            compose.onAllNodesWithText(range(YearMonth.now().minusMonths(1))).assertCountEquals(0)
            compose.onNodeWithText(range(YearMonth.now())).assertExists()
            back()
        }
    }

    @Test
    fun selfRankDropsALateAnswerForAnEarlierLevel() {
        openDataTab("13800000003")
        openReport("自销龙虎榜")
        // The default list must show the 小批发 wholesaler and the level chips must be in before the
        // delay is set and the chips are clicked.
        waitForText("TY8007 · 小批发")
        waitForText("中批发")
        waitForNetworkIdle()
        TestBackend.control("POST", "delay?path=wholesale/selfRank&ms=3000")
        compose.onNodeWithText("小批发").performClick()
        compose.onNodeWithText("中批发").performClick()
        waitGone("TY8007 · 小批发")
        waitForNetworkIdle()
        // After the delayed answers arrive, the 小批发 row must not come back; only the 中批发 level's
        // row stays.
        compose.onAllNodesWithText("TY8007 · 小批发").assertCountEquals(0)
        compose.onNodeWithText("TY8005 · 中批发").assertExists()
    }

    @Test
    fun salesBoardDropsALateAnswerForAnEarlierLevel() {
        // 总部 sees yesterday's whole board: 华南大批发 and 西湖小批发, neither of them itself
        openDataTab("13800000001")
        openRow("销售排行榜")
        compose.onNodeWithText(today.toString()).performClick()
        pickDate(today.minusDays(1))
        waitForText("西湖小批发")
        waitForNetworkIdle()
        TestBackend.control("POST", "delay?path=wholesale/salesTop&ms=3000")
        // The level menu is worked with four quick clicks ending on 大批发, all before the delayed
        // 小批发 answer returns.
        compose.onNodeWithText("所有级别").performClick()
        compose.onNodeWithText("小批发").performClick()
        compose.onNodeWithText("小批发").performClick()
        compose.onNodeWithText("大批发").performClick()
        waitGone("西湖小批发")
        waitForNetworkIdle()
        compose.onAllNodesWithText("西湖小批发").assertCountEquals(0)
        // 华南大批发 is the only 大批发 on yesterday's board, so it must be what remains.
        compose.onNodeWithText("华南大批发").assertExists()
    }

    /** Opens the switch sheet, searches [keyword] and picks the row whose second line is [line]. */
    private fun switchTo(keyword: String, line: String) {
        compose.onNodeWithText("切换批发商").performClick()
        // the sheet's first page (me first) is in, so its going below means the search has answered
        waitForText("华南大批发（自己）")
        compose.onNode(hasSetTextAction()).performTextInput(keyword)
        compose.onNodeWithText("搜索").performClick()
        waitGone("华南大批发（自己）")
        // Requiring a click action as well as the text picks the sheet's row, not another node
        // with the same text.
        compose.onNode(hasText(line) and hasClickAction()).performClick()
        waitGone("搜索")
        // Once the sheet is closed, the report must show the chosen wholesaler's line.
        waitForText(line)
    }
}
