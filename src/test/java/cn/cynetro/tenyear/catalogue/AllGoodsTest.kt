/*
 * Drives the all-goods screen through the UI as the catalogue user. It covers category switching
 * in the list and grid layouts and the report buttons' navigation arguments. It also covers banner
 * navigation, paging within a category and a late answer for a category the user has left.
 * Navigation is checked by waiting for a route and reading its arguments. TestBackend.control adds
 * goods or delays goods/list to set up paging and late answers.
 */
package cn.cynetro.tenyear.catalogue

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import cn.cynetro.tenyear.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test

class AllGoodsTest : CatalogueTest() {
    @Test
    fun categoriesInBothLayoutsAndReportButtons() {
        start()
        click("全部")
        waitForText("赣南脐橙")
        click("粮油副食")
        waitForText("五常稻花香大米")
        // Switch to the "宫格" layout; categories must still load there.
        click("宫格")
        click("日用百货")
        waitForText("原木抽纸")
        // The row button opens report_order in normal mode for goods 5, with skuId left at -1.
        click("立即报单")
        var args = waitForRoute("report_order")
        assertEquals("normal", args.getString("mode"))
        assertEquals(5, args.getInt("goodsId"))
        assertEquals(-1, args.getInt("skuId"))
        back()
        // The general "报单" button opens the same form with goodsId -1, tied to no goods.
        click("报单")
        args = waitForRoute("report_order")
        assertEquals(-1, args.getInt("goodsId"))
    }

    @Test
    fun bannerOpensGoodsAndCategoryLoadsMorePages() {
        // Twelve goods in a new category 92, so the list spans more than one page.
        addGoods(12, 92, "分页好物")
        start()
        click("全部")
        waitForText("阳光玫瑰葡萄 冷链直达")
        waitForText("赣南脐橙") // the first category's goods, before leaving the page
        // The banner must be scrolled into view before the click; it opens goods 2, whose detail
        // lists 4 SKUs.
        compose.onNodeWithText("阳光玫瑰葡萄 冷链直达").performScrollTo().performClick()
        assertEquals(2, waitForRoute("goods_detail").getInt("goodsId"))
        waitForText("共4款")
        back()
        waitForText("宫格")
        click("分页好物")
        waitForText("分页好物1")
        val list = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("立即报单")))
        // Scrolling near the end asks for the next page. Index 11 exists only once that page has
        // arrived, so the retry loop waits for it.
        list.performScrollToIndex(9)
        compose.waitUntil(15_000) { runCatching { list.performScrollToIndex(11) }.isSuccess }
        waitForText("分页好物12")
        click("分页好物12")
        waitForRoute("goods_detail")
        waitForText("共1款")
    }

    /** Switching category while the previous one's goods are still loading shows only the newer category. */
    @Test
    fun aLateAnswerForAnEarlierCategoryIsNotShown() {
        start()
        click("全部")
        waitForText("赣南脐橙")
        waitForNetworkIdle()
        // Every goods/list answer now waits 3 s, so the "粮油副食" answer arrives while "日用百货" is
        // already selected.
        TestBackend.control("POST", "delay?path=goods/list&ms=3000")
        click("粮油副食")
        click("日用百货")
        waitForText("原木抽纸")
        waitForNetworkIdle()
        // After all answers are in, none of the earlier category's goods are on screen.
        compose.onAllNodesWithText("五常稻花香大米").assertCountEquals(0)
        compose.onNodeWithText("原木抽纸").assertExists()
    }
}
