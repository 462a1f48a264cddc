/*
 * Robolectric Compose tests of the report form, reached either from a group-buy card's 立即报单 button
 * or by setting ReportOrderRoute as the activity's content. login stores the token from loginAs in
 * TokenProvider, so direct RetrofitClient.api calls in a test act as the same user as the app.
 * Tests read stock or the order list before and after submitting to check what the backend
 * recorded, and they check form validation through the toasts it shows. The Config qualifier fixes
 * a 411 by 914 dp screen so that the same nodes fit or need scrolling in every run.
 */
package cn.cynetro.tenyear.report

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.activity.compose.setContent
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.OrderReportItem
import cn.cynetro.tenyear.data.model.OrderReportRequest
import cn.cynetro.tenyear.data.model.ReportReceiver
import cn.cynetro.tenyear.ui.report.ReportOrderRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The report form, opened as the app opens it, against the stand-in. Each test uses its own seed user. */
@Config(qualifiers = "w411dp-h914dp")
class ReportOrderFormTest : AppTest() {

    private fun login(mobile: String) {
        // Later direct calls such as groupBuySkuList, orderList and orderReport send this token,
        // so they see the same user's data as the screen does.
        TokenProvider.token = loginAs(mobile)
    }

    /** From the group-buy tab: the 立即报单 button of the card titled [title]. */
    private fun reportFromGroupBuy(title: String) {
        launch()
        // 赣南脐橙 is waited for as a sign that the group-buy list has loaded, even when the target
        // card is a different one.
        waitForText("赣南脐橙")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        // The button is matched together with a parent whose text contains the title. This keeps
        // the click off the 立即报单 button of another card.
        compose.onNode(hasText("立即报单") and hasParent(hasText(title, substring = true))).performScrollTo().performClick()
        waitForText("团购报单")
    }

    /** Opens the form through its route, with the arguments MainActivity passes, in the app's activity. */
    private fun openRoute(orderId: Int? = null, orderNo: String? = null): BooleanArray {
        // A one-element array lets the route's callback, which runs inside a lambda, record that
        // it ran. The test polls left[0] afterwards.
        val left = booleanArrayOf(false)
        launch().onActivity {
            // orderId and orderNo default to null, which opens a new report. The first of the two
            // trailing lambdas is the one that sets left[0].
            it.setContent { ReportOrderRoute(false, -1, -1, "", "", null, orderId, orderNo, { left[0] = true }, {}) }
        }
        return left
    }

    /**
     * Matches an editable node whose text contains the label, such as its label or placeholder,
     * e.g. "粘贴或输入" for the address paste box.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))

    /**
     * performScrollTo fails for a node outside a scrollable container. runCatching swallows that
     * failure so the click still happens.
     */
    private fun click(text: String) = compose.onNodeWithText(text).also { node -> runCatching { node.performScrollTo() } }.performClick()

    /**
     * The orders of one receiver, up to 50, are fetched as the signed-in user. A null data or
     * items gives an empty list.
     */
    private fun ordersTo(receiverName: String) =
        runBlocking { RetrofitClient.api.orderList(receiverName = receiverName, pageSize = 50) }.data?.items.orEmpty()

    @Test
    fun groupBuyReportCreatesOrderAndTakesStock() {
        login("13800000001")
        // The stock of SKU 102 is read before the report. After submitting two items it must be
        // lower by exactly 2.
        val stockBefore = runBlocking { RetrofitClient.api.groupBuySkuList(2, 1) }.data!!.items!!.first { it.skuId == 102 }.stock!!
        reportFromGroupBuy("赣南脐橙")
        // two SKUs: the sheet opens by itself; the default address fills the receiver
        waitForText("10斤装")
        waitForText("张建国")
        compose.onNodeWithText("10斤装").performClick()
        // Index 0 is the first quantity stepper, which raises the selected SKU from 1 to 2, as 共2件
        // then shows.
        compose.onAllNodesWithContentDescription("增加数量")[0].performClick()
        compose.onNodeWithText("确定").performClick()
        waitForText("共2件")
        waitForText("¥125.80") // 2 × 62.9
        click("提交报单")
        waitForToast("报单成功")
        waitForText("立即报单")
        val stockAfter = runBlocking { RetrofitClient.api.groupBuySkuList(2, 1) }.data!!.items!!.first { it.skuId == 102 }.stock!!
        assertEquals(stockBefore - 2, stockAfter)
        // The new order must carry SKU 102 with quantity 2, found through the receiver filled from
        // the default address.
        assertTrue(ordersTo("张建国").any { it.goods?.skuId == 102 && it.qty == 2 })
    }

    @Test
    fun groupBuyFormGivesItsOwnMessages() {
        login("13800000003")
        reportFromGroupBuy("玻尿酸补水面膜")
        // The card's minimum is 2 boxes, so the quantity must be a multiple of 2.
        waitForText("2盒起报", substring = true)
        click("提交报单")
        // Validation is checked one step at a time. First there is no SKU, then a quantity that is
        // not a multiple of 2, then a missing receiver. Each fix moves to the next message.
        waitForToast("请先添加商品规格")
        click("选择规格")
        waitForText("确定")
        compose.onNodeWithText("确定").performClick()
        // Groups are the total divided by 2 with integer division, so 1 item gives 0 groups and 2
        // items give 1 group.
        waitForText("共1件（0组）")
        click("提交报单")
        waitForToast("件数须为2的倍数（当前1件）")
        compose.onAllNodesWithContentDescription("增加数量")[0].performScrollTo().performClick()
        waitForText("共2件（1组）")
        click("提交报单")
        waitForToast("请填写收件人姓名和手机号")
    }

    @Test
    fun normalReportWithChosenItemAndPickedGoods() {
        login("13800000004")
        launch()
        waitForText("赣南脐橙")
        compose.onNodeWithText("赣南脐橙").performClick()
        // The goods page has opened once the home list's 新品首发 text has gone.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("新品首发").fetchSemanticsNodes().isEmpty() }
        waitForText("立即报单")
        compose.onNodeWithText("立即报单").performClick()
        waitForText("报单")
        waitForText("10斤装") // goods with two SKUs: the sheet opens on entry
        compose.onNodeWithText("确定").performClick()
        waitForText("共1件")
        click("添加商品")
        waitForText("阳光玫瑰葡萄")
        compose.onNode(hasSetTextAction() and hasText("搜索商品")).performTextInput("洗衣液")
        // The 搜索 node is picked as a sibling of the field holding 洗衣液, so that a field's own 搜索
        // text is not clicked instead.
        compose.onNode(hasText("搜索") and hasAnySibling(hasText("洗衣液"))).performClick()
        // 阳光玫瑰葡萄 disappearing shows the list now holds search results rather than the first page.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("阳光玫瑰葡萄").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("浓缩洗衣液").performClick()
        waitForText("柠檬")
        compose.onNodeWithText("柠檬").performClick()
        compose.onNodeWithText("确定").performClick()
        waitForText("共2件")
        field("粘贴或输入").performTextInput("王杭四 13912340004 浙江省杭州市西湖区文三路1号")
        click("识别")
        // Parsing fills name, phone and address, but the toast asks for the province, city and
        // district to be confirmed.
        waitForToast("识别成功，请确认省市区")
        click("提交报单")
        waitForToast("报单成功")
        waitForText("立即报单")
        val orders = ordersTo("王杭四")
        // Two SKUs on one report give one order per SKU, here SKU 101 from the first pick and 114
        // from the added goods.
        assertEquals(setOf(101, 114), orders.map { it.goods?.skuId }.toSet())
    }

    @Test
    fun normalReportWithoutItemOpensGoodsPicker() {
        login("13800000006")
        openRoute()
        waitForText("报单")
        // Without an orderId or a preselected goods item, 选择规格 opens the goods picker instead of a
        // spec sheet.
        click("选择规格")
        waitForText("选择商品")
        waitForText("阳光玫瑰葡萄")
    }

    @Test
    fun editReportIsPrefilledAndReplacesOrder() {
        login("13800000005")
        val receiver = ReportReceiver("陈改单", "13912340005", "广东省", "深圳市", "南山区", "科技园2号")
        // The order to edit is created directly through the API with quantity 1. The form must
        // then load it back.
        val created = runBlocking {
            RetrofitClient.api.orderReport(OrderReportRequest(receiver = receiver, items = listOf(OrderReportItem(8, 117, 1))))
        }.data!!
        val left = openRoute(created.orderIds!!.first(), created.orderNos!!.first())
        waitForText("修改报单")
        waitForText("陈改单")
        waitForText("团购价 ¥49", substring = true)
        compose.onAllNodesWithContentDescription("增加数量")[0].performScrollTo().performClick()
        waitForText("共2件")
        click("确认修改")
        waitForToast("修改成功")
        // Waits until the route's first callback has set left[0].
        compose.waitUntil(15_000) { left[0] }
        val orders = ordersTo("陈改单")
        // After the edit this receiver has exactly one order, with quantity 2.
        assertEquals(listOf(2), orders.map { it.qty })
        // The remaining order's id differs from the one created, so the edit replaces the order
        // rather than updating it in place. id or orderId is used, whichever the list item
        // carries.
        assertNotEquals(created.orderIds!!.first(), orders.first().id ?: orders.first().orderId)
    }

    @Test
    fun receiverIsFilledByParseSearchBookAndRegion() {
        login("13800000001")
        reportFromGroupBuy("玻尿酸补水面膜")
        waitForText("张建国") // the default address
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is filled before 粘贴并识别, which reads it and parses the name, phone and
        // address from the text.
        clipboard.setPrimaryClip(ClipData.newPlainText("addr", "王芳 13511112222 上海市上海市浦东新区张江路88弄6号"))
        click("粘贴并识别")
        waitForText("13511112222")
        waitForToast("识别成功，请确认省市区")
        // Replacing the receiver name and pressing 搜索 looks the name up. The test expects phone
        // 13700000002 to be filled for 李仓管.
        field("收件人").performTextReplacement("李仓管")
        click("搜索")
        waitForToast("已填充地址")
        waitForText("13700000002")
        click("地址簿")
        waitForText("张建国  13800000001")
        compose.onNodeWithText("张建国  13800000001").performClick()
        // The region line of the entry chosen from the address book is itself the button that
        // opens the region picker.
        waitForText("广东省 深圳市 南山区")
        click("广东省 深圳市 南山区")
        waitForText("浙江省")
        compose.onNodeWithText("浙江省").performClick()
        // 杭州市 comes first, so its districts arrive with the province (a second click would load them again)
        waitForText("西湖区")
        compose.onNodeWithText("西湖区").performClick()
        compose.onNodeWithText("确定").performClick()
        waitForText("浙江省 杭州市 西湖区")
    }

    @Test
    fun userWithoutRealnameIsSentToRealname() {
        login("13800000002")
        launch()
        waitForText("赣南脐橙")
        compose.onNode(hasText("立即报单") and hasParent(hasText("赣南脐橙", substring = true))).performScrollTo().performClick()
        waitForToast("请先完成实名认证后再下单")
        // The redirect is confirmed by both the form title and the card button having left the
        // screen.
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("团购报单").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("立即报单").fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun wholesaleIdentityIsShownAndSwitched() {
        login("13800000006")
        reportFromGroupBuy("玻尿酸补水面膜")
        waitForText("西湖小批发")
        // The invite code changes from TY8006 to TY8008 when the identity is switched to 龙井代理.
        waitForText("邀请码 TY8006")
        click("切换")
        waitForText("龙井代理")
        compose.onNodeWithText("龙井代理").performClick()
        waitForText("邀请码 TY8008")
    }
}
