/*
 * Runs the refund-confirm screen end to end through the UI against TestBackend. One account
 * applies for after-sales through direct API calls made with call and its token. Another account
 * opens Routes.REFUND_CONFIRM and rejects, approves or views those applications.
 * TokenProvider.token is set again before further UI steps so the screen's requests go out as the
 * answering account. The second test delays the list request to check that an answer for a tab the
 * user has left is dropped.
 */
package cn.cynetro.tenyear.aftersale

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.AftersaleApplyRequest
import cn.cynetro.tenyear.data.model.RefundConfirmRequest
import cn.cynetro.tenyear.ui.navigation.Routes
import org.junit.Test

/** User 5 applies on order 15 of their downline user 7; user 3, their upline, answers it. */
class RefundConfirmTest : AftersaleAppTest() {
    /**
     * Matches the label only inside a node whose text contains the after-sale number, so the click
     * lands on that row's button and not on another row's button with the same label.
     */
    private fun button(label: String, aftersaleNo: String) =
        compose.onNode(hasText(label) and hasAnyAncestor(hasText(aftersaleNo, substring = true)))

    /**
     * Applies for type 4 on order 15 with the given token and returns the new number; the !! make
     * an empty answer fail the test.
     */
    private fun apply(token: String) =
        call(token) { aftersaleApply(AftersaleApplyRequest(orderId = 15, type = 4, reason = "发货延迟")) }!!.aftersaleNo!!

    @Test
    fun rejectNeedsAReasonThenApproveAndOpen() {
        val token5 = loginAs("13800000005")
        val rejected = apply(token5)
        val token3 = loginAs("13800000003")
        open(Routes.REFUND_CONFIRM)
        waitForText(rejected, substring = true)
        button("驳回", rejected).performClick()
        // Confirming with the reason left empty must be refused with a toast.
        click("确定")
        waitForToast("请填写驳回原因")
        // onNode fails if more than one field matches, so this relies on the dialog's reason field
        // being the only text input on screen.
        compose.onNode(hasSetTextAction()).performTextInput("重复申请")
        click("确定")
        waitForToast("已驳回该售后申请")
        // Once answered, the row leaves the pending tab.
        gone(rejected)

        // A rejected after-sale no longer holds the order, so it can be applied for again.
        val approved = apply(token5)
        TokenProvider.token = token3
        // The rejected application now shows under "已确认".
        click("已确认")
        waitForText(rejected, substring = true)
        // Going back to "待确认" reloads it, and the second application is there.
        click("待确认")
        waitForText(approved, substring = true)
        button("同意", approved).performClick()
        waitForToast("已同意该售后申请")
        gone(approved)
        click("已确认")
        // Opening the confirmed row leads to its detail, which shows the approved status.
        click(approved, substring = true)
        waitForText("售后详情")
        waitForText("上级已同意")
    }

    @Test
    fun aLateAnswerForAnEarlierTabIsNotShown() {
        val token3 = loginAs("13800000003")
        val token1 = loginAs("13800000001")
        // Applied for by one account and approved at once by another, so it belongs only on "已确认".
        val confirmed = call(token3) { aftersaleApply(AftersaleApplyRequest(orderId = 9, type = 4, reason = "发货延迟")) }!!
        call(token1) { refundConfirm(RefundConfirmRequest(confirmed.aftersaleId!!, "approve")) }
        open(Routes.REFUND_CONFIRM)
        waitForText("待确认")
        // The first "待确认" load must finish before any delay is set, or it would be held back too.
        waitForNetworkIdle()
        // applied after the first load, so only the next answer for 待确认 shows it
        val pending = call(token3) { aftersaleApply(AftersaleApplyRequest(orderId = 13, type = 4, reason = "发货延迟")) }!!.aftersaleNo!!
        TokenProvider.token = token1
        // Every refundConfirmList answer now waits 3 s, so the "已确认" answer arrives after "待确认"
        // has been chosen again.
        TestBackend.control("POST", "delay?path=order/refundConfirmList&ms=3000")
        click("已确认")
        click("待确认")
        waitForText(pending, substring = true)
        waitForNetworkIdle()
        // Checked again after network idle, since the earlier tab's answer may land after the
        // first check.
        waitForText(pending, substring = true)
        // Nothing from the "已确认" list may have replaced the pending list.
        compose.onAllNodesWithText(confirmed.aftersaleNo!!, substring = true).assertCountEquals(0)
    }
}
