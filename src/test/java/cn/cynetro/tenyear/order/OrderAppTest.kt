package cn.cynetro.tenyear.order

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.OrderReportItem
import cn.cynetro.tenyear.data.model.OrderReportRequest
import cn.cynetro.tenyear.data.model.ReportReceiver
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Config

/** The order tab against the stand-in; each test reports its own orders (receiver names of its own). */
@Config(qualifiers = "w411dp-h914dp")
abstract class OrderAppTest : AppTest() {
    /** Logs in as [mobile] and reports one order per receiver name, oldest first; returns their numbers. */
    protected fun loginWithOrders(mobile: String, vararg names: String): List<String> {
        TokenProvider.token = loginAs(mobile)
        return names.map { name ->
            val receiver = ReportReceiver(name, "13912345678", "浙江省", "杭州市", "西湖区", "文三路1号")
            val req = OrderReportRequest(receiver = receiver, items = listOf(OrderReportItem(skuId = 110)))
            runBlocking { RetrofitClient.api.orderReport(req) }.data!!.orderNos!!.first()
        }
    }

    /** Starts the app (logged in: the group-buy tab) and goes to the order tab by the bottom bar. */
    protected fun openOrderTab(waitFor: String) {
        launch()
        waitForText("订单")
        compose.onNodeWithText("订单").performClick()
        waitForText(waitFor, substring = true)
    }

    protected fun click(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        compose.onNodeWithText(text, substring = substring).performClick()
    }

    /** The button [text] of the topmost dialog (a bottom sheet below it is a dialog too). */
    protected fun dialogButton(text: String): SemanticsNodeInteraction =
        compose.onAllNodes(hasText(text) and hasAnyAncestor(isDialog())).onLast()

    /** Waits for a row showing [text], scrolling the list (and so loading its next pages) to reach it. */
    protected fun waitForRow(text: String) = compose.waitUntil(15_000) {
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    protected fun waitForGone(text: String) {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }
    }
}
