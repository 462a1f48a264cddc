/*
 * Goes from the home list to a goods detail and switches its SKU. It then checks that the report
 * form receives that SKU and opens on it.
 */
package cn.cynetro.tenyear.catalogue

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Assert.assertEquals
import org.junit.Test

class GoodsDetailTest : CatalogueTest() {
    @Test
    fun chosenSkuGoesToTheReportForm() {
        start()
        waitForText("赣南脐橙")
        // Scroll the only scrollable list to its second item so "阳光玫瑰葡萄" is composed before the
        // click.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        click("阳光玫瑰葡萄")
        waitForText("共4款")
        compose.onNodeWithText("¥49.90").assertExists()
        compose.onNodeWithText("库存80件").assertExists()
        compose.onNodeWithText("2斤 / 精品").assertExists()
        // Picking "4斤 / 精品" changes stock from 80 to 40 and price from ¥49.90 to ¥89.90.
        click("已选：")
        click("4斤 / 精品")
        waitForText("库存40件")
        compose.onNodeWithText("¥89.90").assertExists()
        click("立即报单")
        val args = waitForRoute("report_order")
        assertEquals("normal", args.getString("mode"))
        assertEquals(2, args.getInt("goodsId"))
        // 105 is the id of the SKU picked above.
        assertEquals(105, args.getInt("skuId"))
        assertEquals("阳光玫瑰葡萄", args.getString("title"))
        // the form's SKU sheet opens on the chosen SKU, and 确定 adds a line of it
        waitForText("库存 40")
        waitForText("¥89.90")
        click("确定")
        // The added line shows that SKU's group price next to its submitted price.
        waitForText("团购价 ¥89.90  上交价 ¥72")
    }
}
