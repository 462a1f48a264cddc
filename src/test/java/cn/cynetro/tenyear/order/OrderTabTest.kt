/*
 * Compose UI tests that drive the order tab through helpers inherited from OrderAppTest. Each test
 * signs in a seed user and creates orders for it, then changes order state or response timing with
 * TestBackend.control. Only then does it open the tab, because the list reads that state when it
 * loads. The tests act on status tabs, the filter sheet and the export menu, and they check
 * results by waiting for rows or texts to appear or disappear.
 */
package cn.cynetro.tenyear.order

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import cn.cynetro.tenyear.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OrderTabTest : OrderAppTest() {
    @Test
    fun browsesByTabAndPages() {
        // The eleven receiver names come from "%02d" applied to it + 1, so index 0 gives "页测01"
        // and index 10 gives "页测11". The returned order numbers are used in the same order, so
        // nos[10] is the order of 页测11.
        val nos = loginWithOrders("13800000007", *Array(11) { "页测%02d".format(it + 1) })
        // The order is shipped before it is completed. This leaves 页测11 as the one order the 已完成
        // tab should list.
        TestBackend.control("POST", "order/ship?order_no=${nos[10]}")
        TestBackend.control("POST", "order/complete?order_no=${nos[10]}")
        openOrderTab("页测11")
        // page 1 holds the 10 newest; the oldest comes with page 2 once the list is scrolled to its end
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        // 页测01 is the eleventh and oldest order, so it can only appear once the second page has
        // loaded.
        waitForRow("页测01")
        click("已完成")
        // Waiting for 页测10 to vanish shows that the list was replaced by the tab's answer before
        // 页测11 is checked. Otherwise the check could pass on the old list.
        waitForGone("页测10")
        // The row shows the receiver name inside a longer text, hence substring = true.
        waitForText("页测11", substring = true)
    }

    @Test
    fun filtersByFieldsAndWholesalerThenResets() {
        // This user signs in first only to own 下级单. The next user reaches that order through the
        // wholesaler picker as 龙井代理.
        loginWithOrders("13800000008", "下级单")
        loginWithOrders("13800000006", "筛选甲", "筛选乙")
        openOrderTab("筛选乙")
        compose.onNodeWithContentDescription("筛选").performClick()
        // The receiver field and the 当天 chip are combined, so after 确定 only 筛选甲 should remain.
        compose.onNodeWithText("收货人").performTextInput("筛选甲")
        click("当天")
        click("确定")
        waitForGone("筛选乙")
        waitForRow("筛选甲")
        // the wholesaler picker (wholesale/switchList): a subordinate's orders only
        compose.onNodeWithContentDescription("筛选").performClick()
        // 重置 clears the receiver filter before a wholesaler is picked. Otherwise 筛选甲 as receiver
        // would hide 下级单.
        click("重置")
        compose.onNodeWithContentDescription("筛选").performClick()
        click("选择")
        click("龙井代理", substring = true)
        click("确定")
        waitForRow("下级单")
        waitForGone("筛选甲")
        // reset: back to the signed-in wholesaler; with subordinates both show
        compose.onNodeWithContentDescription("筛选").performClick()
        click("重置")
        waitForRow("筛选甲")
        compose.onNodeWithContentDescription("筛选").performClick()
        // With 包含下级 set, the signed-in wholesaler's orders and the subordinate's orders appear
        // together.
        click("包含下级")
        click("确定")
        waitForRow("下级单")
        waitForRow("筛选甲")
    }

    @Test
    fun exportsAndManagesExportTasks() {
        loginWithOrders("13800000004", "导出单")
        openOrderTab("导出单")
        click("导出")
        click("导出当前筛选订单")
        // The export ends by starting an activity that views the written file. Its data string is
        // kept so that the later download can be compared against it.
        val opened = waitForStartedActivity()
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("导出成功"))
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.contains("/files/"))
        click("导出")
        click("导出任务")
        click("下载")
        // Downloading from the task list opens the same file URI as the direct export did.
        assertEquals(opened.dataString, waitForStartedActivity().dataString)
        // Several 删除 texts can be on screen, so the last matching node is clicked, and the button
        // in the confirmation dialog is then pressed.
        compose.onAllNodes(hasText("删除")).onLast().performClick()
        dialogButton("删除").performClick()
        waitForToast("删除成功")
        waitForText("暂无导出任务")
    }

    @Test
    fun aLateAnswerForAnEarlierTabIsNotShown() {
        val nos = loginWithOrders("13800000007", "迟到发货", "先到完成")
        // Both orders are shipped but only nos[1] is completed. That way 已发货 lists both orders
        // while 已完成 lists only 先到完成.
        nos.forEach { TestBackend.control("POST", "order/ship?order_no=$it") }
        TestBackend.control("POST", "order/complete?order_no=${nos[1]}")
        openOrderTab("迟到发货")
        // The first load has to finish before the delay is set; otherwise the initial list would
        // also arrive late.
        waitForNetworkIdle()
        // Every order/list answer is now held back by 3000 ms. The two tab clicks below therefore
        // start requests whose answers can return in either order.
        TestBackend.control("POST", "delay?path=order/list&ms=3000")
        // the tabs come before the rows, whose status texts repeat their labels
        compose.onAllNodesWithText("已发货").onFirst().performClick()
        compose.onAllNodesWithText("已完成").onFirst().performClick()
        waitForGone("迟到发货")
        // Once the network is idle, the earlier 已发货 answer has also arrived. The zero count below
        // then shows that it did not replace the 已完成 list.
        waitForNetworkIdle()
        waitForText("先到完成", substring = true)
        compose.onAllNodesWithText("迟到发货", substring = true).assertCountEquals(0)
    }
}
