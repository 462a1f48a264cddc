/*
 * Covers the order detail page and deleting orders. Each test reports its own order through
 * loginWithOrders, so its receiver name finds the row. A control call to the test backend ships
 * one order so that its logistics show. Deletion is checked from the list before and after the
 * cut-off and from the detail page.
 */
package cn.cynetro.tenyear.order

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import cn.cynetro.tenyear.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderDetailTest : OrderAppTest() {
    @Test
    fun opensDetailWithLogisticsCopiesAndShares() {
        // single() requires exactly one order number back for one receiver name.
        val no = loginWithOrders("13800000005", "详情单").single()
        // Ships the order with an express number; the detail then shows it with a logistics state.
        TestBackend.control("POST", "order/ship?order_no=$no&express_no=SF9000000001")
        openOrderTab("详情单")
        click("详情单", substring = true)
        waitForText("SF9000000001", substring = true)
        waitForText("已揽收", substring = true)
        // onLast picks the last copy button on the page, the one the clipboard check shows copies
        // the order number.
        compose.onAllNodesWithText("复制").onLast().performClick()
        waitForToast("已复制")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(no, clipboard.primaryClip!!.getItemAt(0).text)
        click("分享")
        // The started activity's EXTRA_INTENT holds the shared intent, as a chooser wraps it.
        val shared = waitForStartedActivity().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("订单编码：$no"))
    }

    @Test
    fun deletesFromTheListBeforeCutoffOnly() {
        loginWithOrders("13800000005", "删列表")
        openOrderTab("删列表")
        // onFirst takes the first delete button on the list.
        compose.onAllNodesWithText("删除").onFirst().performClick()
        dialogButton("删除").performClick()
        waitForGone("删列表")
        // seed order 13 of this user is two days old: past its cut-off, awaiting shipment
        compose.onAllNodesWithText("待发货").onFirst().performClick()
        // Under the awaiting-shipment filter exactly one delete button shows.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("删除").fetchSemanticsNodes().size == 1 }
        compose.onAllNodesWithText("删除").onFirst().performClick()
        // That order is past its cut-off, so delete is refused with a toast instead of a dialog.
        waitForToast("当前订单不可删除")
    }

    @Test
    fun deletesFromTheDetailAndTheListRefreshes() {
        loginWithOrders("13800000005", "删详情")
        openOrderTab("删详情")
        click("删详情", substring = true)
        click("删除订单")
        dialogButton("删除").performClick()
        // Deleting from the detail returns to the list, shown by its status text, and the row is
        // gone after the refresh.
        waitForText("待截单")
        waitForGone("删详情")
    }
}
