package cn.cynetro.tenyear.aftersale

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import cn.cynetro.tenyear.data.model.AftersaleApplyRequest
import cn.cynetro.tenyear.ui.navigation.Routes
import org.junit.Test

/** User 5 applies on order 15 of their downline user 7; user 3, their upline, answers it. */
class RefundConfirmTest : AftersaleAppTest() {
    private fun button(label: String, aftersaleNo: String) =
        compose.onNode(hasText(label) and hasAnyAncestor(hasText(aftersaleNo, substring = true)))

    @Test
    fun rejectWithoutReasonIsRefused() {
        val rejected = call(loginAs("13800000005")) { aftersaleApply(AftersaleApplyRequest(orderId = 15, type = 4, reason = "发货延迟")) }!!.aftersaleNo!!
        loginAs("13800000003")
        open(Routes.REFUND_CONFIRM)
        waitForText(rejected, substring = true)
        button("驳回", rejected).performClick()
        click("确定")
        waitForShownToast("请填写驳回原因")
    }
}
