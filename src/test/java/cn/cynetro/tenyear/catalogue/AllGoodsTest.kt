package cn.cynetro.tenyear.catalogue

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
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
        click("宫格")
        click("日用百货")
        waitForText("原木抽纸")
        click("立即报单")
        var args = waitForRoute("report_order")
        assertEquals("normal", args.getString("mode"))
        assertEquals(5, args.getInt("goodsId"))
        assertEquals(-1, args.getInt("skuId"))
        back()
        click("报单")
        args = waitForRoute("report_order")
        assertEquals(-1, args.getInt("goodsId"))
    }
}
