/*
 * Robolectric tests of the data tab, built on DataAppTest's helpers. The expected figures come
 * from the same statsOverview endpoint, called through api as the signed-in user and formatted
 * with the tab's own formatters. The screen is therefore compared with the backend's answer
 * instead of fixed numbers. The tests cover period chips, hiding amounts, pull to refresh, opening
 * the report rows and a late answer for an earlier period.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.model.OrderReportItem
import cn.cynetro.tenyear.data.model.OrderReportRequest
import cn.cynetro.tenyear.data.model.ReportReceiver
import java.time.LocalDate
import org.junit.Test

class DataTabTest : DataAppTest() {
    /**
     * A null netProfit is formatted as 0.0, with amounts visible.
     */
    private fun net(rangeType: String, date: String? = null) =
        formatNetIncome(api { statsOverview(rangeType = rangeType, date = date) }.data!!.netProfit ?: 0.0, true)

    @Test
    fun overviewForEachPeriodHidesAmountsAndRefreshesOnPull() {
        openDataTab("13800000005")
        waitForText(net("this_month"))
        val team = api { statsOverview(rangeType = "this_month") }.data!!.team!!
        waitForText(formatDataAmount(team.amountSubmit, true))
        listOf("自销收益", "团队数据", "大团队数据").forEach { waitForText(it) }

        val twoDaysAgo = LocalDate.now().minusDays(2)
        // The chip label is the month and day numbers followed by 月 and 日, as buildDataPagePeriods
        // builds it for the day two days back.
        compose.onNodeWithText("${twoDaysAgo.monthValue}月${twoDaysAgo.dayOfMonth}日").performClick()
        waitForText(net("day", twoDaysAgo.toString()))
        compose.onNodeWithText("上月").performClick()
        waitForText(net("last_month"))

        // Tapping 净收益 hides the amounts as ¥****. A second tap shows the period's figure again.
        compose.onNodeWithText("净收益").performClick()
        waitForText("¥****")
        compose.onNodeWithText("净收益").performClick()
        waitForText(net("last_month"))

        compose.onNodeWithText("本月").performClick()
        val before = net("this_month")
        waitForText(before)
        // A report of one item is placed through the API between the two reads. This changes this
        // month's figure without the screen knowing about it.
        api {
            orderReport(
                OrderReportRequest(
                    receiver = ReportReceiver("王芳", "13511112222", "上海市", "上海市", "浦东新区", "张江路88弄6号"),
                    items = listOf(OrderReportItem(skuId = 110, qty = 1)),
                )
            )
        }
        val after = net("this_month")
        // The swipe down on the scrollable content is the pull that reloads. Only after it may the
        // new figure appear.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitForText(after)
    }

    @Test
    fun theFiveReportRowsOpenTheirPages() {
        openDataTab("13800000004")
        // Each row title is paired with a text that appears only on its page, so reaching the page
        // can be confirmed.
        listOf(
            "批发数据汇总" to "有效金额",
            "产品数据查询" to "切换批发商",
            "自销龙虎榜" to "所有级别",
            "销售排行榜" to "我的排名",
            "团队业绩查询" to "切换批发商",
        ).forEach { (row, mark) ->
            openRow(row)
            // 净收益 vanishing shows the tab has been left before the page's own texts are checked.
            waitGone("净收益")
            waitForText(row)
            waitForText(mark, substring = true)
            back()
            waitForText("净收益")
        }
    }

    /** Picking one period and at once another shows the second one's figures, whatever answers last. */
    @Test
    fun aLateAnswerForAnEarlierPeriodIsNotShown() {
        openDataTab("13800000005")
        waitForText(net("this_month"))
        waitForNetworkIdle()
        val twoDaysAgo = LocalDate.now().minusDays(2)
        val first = net("day", twoDaysAgo.toString())
        val second = net("day", LocalDate.now().minusDays(1).toString())
        // Every stats/overview answer is now held back by 3000 ms. The two chip clicks below
        // therefore race their answers.
        TestBackend.control("POST", "delay?path=stats/overview&ms=3000")
        compose.onNodeWithText("${twoDaysAgo.monthValue}月${twoDaysAgo.dayOfMonth}日").performClick()
        compose.onNodeWithText("昨日").performClick()
        waitForText(second)
        // After idle, the first click's answer has also arrived. Its figure must still not be on
        // screen.
        waitForNetworkIdle()
        compose.onAllNodesWithText(first).assertCountEquals(0)
    }
}
