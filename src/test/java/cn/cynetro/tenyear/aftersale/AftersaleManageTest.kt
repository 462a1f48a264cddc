/*
 * Tests the after-sale manage list of user 4: tabs, paging, filtering, export and a stale answer.
 * seed makes ten after-sales once per JVM and keeps the oldest and the approved one in a companion
 * field for every test. Each test then opens the manage route, waits for the approved record, and
 * works from there.
 */
package cn.cynetro.tenyear.aftersale

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.model.AftersaleApplyRequest
import cn.cynetro.tenyear.data.model.AftersaleListItem
import cn.cynetro.tenyear.data.model.RefundConfirmRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import cn.cynetro.tenyear.ui.navigation.Routes
import org.junit.Test

/**
 * User 4's after-sales: the seeded one on order 12 (waiting for user 2, the oldest), and on order 11 nine that user 2
 * rejected and one that user 2 approved, so the list holds 11, one more than a page.
 */
class AftersaleManageTest : AftersaleAppTest() {
    @Before
    fun seed() {
        // Every test needs user 4's session; the seeding below runs only the first time.
        val token4 = loginAs("13800000004")
        if (seeded == null) {
            val token2 = loginAs("13800000002")
            var id = 0
            // Each pass has user 4 apply on order 11 and user 2 answer it: passes 0 to 8 are
            // rejected and pass 9 approved, so id ends as the approved one.
            repeat(10) { i ->
                id = call(token4) { aftersaleApply(AftersaleApplyRequest(orderId = 11, type = 3, reason = "商品缺件")) }!!.aftersaleId!!
                call(token2) { refundConfirm(RefundConfirmRequest(id, if (i < 9) "reject" else "approve", "重复申请")) }
            }
            // A page size of 50 takes all 11 in one answer; the newest comes first, so last() is
            // the oldest.
            val all = call(token4) { aftersaleList(tab = "all", pageSize = 50) }!!.items!!
            seeded = all.last() to all.first { it.resolvedId() == id }
            // Logs back in as user 4, since user 2's login replaced the session.
            loginAs("13800000004")
        }
    }

    @Test
    fun tabsPagesAndOpen() {
        val (oldest, processing) = seeded!!
        open(Routes.AFTERSALE_MANAGE)
        waitForText(processing.aftersaleNo!!, substring = true)
        // Index 10 is the eleventh row, one past a ten-row page, so reaching it needs page 2.
        compose.onNode(hasScrollAction()).performScrollToIndex(10)
        waitForText(oldest.aftersaleNo!!, substring = true)
        click("已完成")
        // The finished tab shows the rejected ones, each with its rejection reason.
        waitForText("驳回原因 重复申请", substring = true)
        gone(processing.aftersaleNo!!)
        waitForNetworkIdle() // a page still loading for the last tab would land in the next one
        click("进行中")
        waitForText(processing.aftersaleNo!!, substring = true)
        click("已发起")
        // Opens the oldest record from the started tab to reach its detail.
        click(oldest.aftersaleNo!!, substring = true)
        waitForText("售后详情")
        waitForText(oldest.aftersaleNo!!)
    }

    @Test
    fun filterByNumbersAndGoodsName() {
        val (oldest, processing) = seeded!!
        open(Routes.AFTERSALE_MANAGE)
        waitForText(processing.aftersaleNo!!, substring = true)
        compose.onNodeWithContentDescription("筛选").performClick()
        waitForText("筛选售后")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(oldest.aftersaleNo!!)
        // The order number is padded with spaces, and the test expects it still to match.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(" ${oldest.orderNo} ")
        // The goods title's first two characters give a partial-name match.
        compose.onAllNodes(hasSetTextAction())[2].performTextInput(oldest.goods!!.title!!.take(2))
        click("确定")
        waitForText(oldest.aftersaleNo!!, substring = true)
        gone(processing.aftersaleNo!!)
    }

    @Test
    fun exportsTheFilteredListAndShowsItsTask() {
        val (oldest, processing) = seeded!!
        open(Routes.AFTERSALE_MANAGE)
        waitForText(processing.aftersaleNo!!, substring = true)
        compose.onNodeWithContentDescription("筛选").performClick()
        waitForText("筛选售后")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(oldest.aftersaleNo!!)
        click("确定")
        gone(processing.aftersaleNo!!)
        compose.onNodeWithContentDescription("导出").performClick()
        click("导出当前筛选")
        // The export counts only the one filtered record.
        waitForToast("导出成功，共 1 条")
        // The exported file is opened with ACTION_VIEW.
        val file = waitForStartedActivity()
        assertEquals(Intent.ACTION_VIEW, file.action)
        compose.onNodeWithContentDescription("导出").performClick()
        click("导出任务")
        waitForText("售后导出", substring = true)
        click("下载")
        // Downloading from the task list opens the same file URI as the export did.
        assertEquals(file.dataString, waitForStartedActivity().dataString)
    }

    @Test
    fun aLateAnswerForAnEarlierTabIsNotShown() {
        val (oldest, processing) = seeded!!
        open(Routes.AFTERSALE_MANAGE)
        waitForText(processing.aftersaleNo!!, substring = true)
        waitForNetworkIdle()
        // Delays each list answer by 3000 ms, so the finished tab's request is still pending when
        // the started tab is chosen.
        TestBackend.control("POST", "delay?path=order/aftersaleList&ms=3000")
        click("已完成")
        click("已发起")
        waitForText(oldest.aftersaleNo!!, substring = true)
        waitForNetworkIdle()
        waitForText(oldest.aftersaleNo!!, substring = true)
        // Once every answer has arrived, no rejection reason is shown, so the finished tab's late
        // answer was dropped.
        compose.onAllNodesWithText("驳回原因 重复申请", substring = true).assertCountEquals(0)
    }

    companion object {
        /** The oldest (seeded, on page 2) and the approved after-sale, made once per test JVM. */
        private var seeded: Pair<AftersaleListItem, AftersaleListItem>? = null
    }
}
