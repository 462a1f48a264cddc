package cn.cynetro.tenyear.catalogue

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import cn.cynetro.tenyear.data.session.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test

class GoodsSearchTest : CatalogueTest() {
    @Test
    fun searchKeepsHistoryAndOpensDetailOrReportForm() {
        AppPrefs(context).clearGoodsSearchHistory()
        start()
        click("搜索商品")
        click("搜索")
        waitForToast("请输入搜索关键词")
        compose.onNode(hasSetTextAction()).performTextInput("大米")
        click("搜索")
        click("立即报单")
        val args = waitForRoute("report_order")
        assertEquals("normal", args.getString("mode"))
        assertEquals(3, args.getInt("goodsId"))
        back()
        click("五常稻花香大米")
        assertEquals(3, waitForRoute("goods_detail").getInt("goodsId"))
        back()
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("搜索历史")
        compose.onNodeWithText("大米").assertExists()
        compose.onNodeWithContentDescription("删除").performClick()
        compose.waitUntil { AppPrefs(context).getGoodsSearchHistory().isEmpty() }
        compose.onNodeWithText("搜索历史").assertDoesNotExist()
    }
}
