package cn.cynetro.tenyear.order

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.Test

class OrderEditTest : OrderAppTest() {
    @Test
    fun editReportLeavesForTheReportForm() {
        loginWithOrders("13800000008", "改报单")
        openOrderTab("改报单")
        compose.onAllNodesWithText("修改报单").onFirst().performClick()
        waitForGone("待截单")
    }
}
