/*
 * Drives the group-buy home through the UI. It covers the current event's tabs and countdown and
 * report arguments in groupBuy mode. It also covers moving between events with the "上一场" and "下一场"
 * controls, paging within an event, and dropping a late answer for a tab the user has left.
 */
package cn.cynetro.tenyear.catalogue

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import cn.cynetro.tenyear.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test

class GroupBuyTest : CatalogueTest() {
    @Test
    fun currentEventByTabReportsAnItem() {
        start()
        waitForText("日限时团购", substring = true)
        waitForText("赣南脐橙")
        // The countdown's day unit is shown in a node of its own.
        compose.onNodeWithText("天").assertExists()
        click("爆款加开")
        waitForText("原木抽纸")
        click("立即报单")
        val args = waitForRoute("report_order")
        // A group-buy report carries its mode, event 2, goods 5 with its title, and a preset SKU
        // 110.
        assertEquals("groupBuy", args.getString("mode"))
        assertEquals(2, args.getInt("eventId"))
        assertEquals(5, args.getInt("goodsId"))
        assertEquals("原木抽纸", args.getString("title"))
        assertEquals(110, args.getInt("skuId"))
    }

    @Test
    fun nextEventPagesOnScrollAndPrevEventCardOpensDetail() {
        // Twelve goods for event 3's tab type 1, so the next event's grid spans more than one
        // page.
        addGoods(12, 91, "翌日团品", "&event_id=3&tab_type=1")
        start()
        waitForText("赣南脐橙")
        // Move to the next event, whose grid shows "五常稻花香大米".
        compose.onNodeWithContentDescription("下一场").performClick()
        waitForText("五常稻花香大米")
        val grid = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("立即报单")))
        // Scrolling to 9 asks for the next page; index 12 exists only once more items have loaded.
        grid.performScrollToIndex(9)
        compose.waitUntil(15_000) { runCatching { grid.performScrollToIndex(12) }.isSuccess }
        waitForText("翌日团品12")
        compose.onNodeWithContentDescription("上一场").performClick()
        // Back on the previous event, the other event's goods must be gone.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("翌日团品12").fetchSemanticsNodes().isEmpty() }
        grid.performScrollToIndex(0)
        click("赣南脐橙")
        // The card opens goods 1's detail, which lists 2 SKUs.
        assertEquals(1, waitForRoute("goods_detail").getInt("goodsId"))
        waitForText("共2款")
    }

    /** Switching tab while the previous tab's goods are still loading shows only the newer tab. */
    @Test
    fun aLateAnswerForAnEarlierTabIsNotShown() {
        start()
        waitForText("赣南脐橙")
        waitForNetworkIdle()
        // groupBuy/goodsList answers now wait 3 s, so the "爆款加开" answer arrives after "新品首发" has
        // been chosen.
        TestBackend.control("POST", "delay?path=groupBuy/goodsList&ms=3000")
        click("爆款加开")
        click("新品首发")
        waitForText("赣南脐橙")
        waitForNetworkIdle()
        // "原木抽纸" comes only from "爆款加开" (see the first test), so its absence shows the late answer
        // was dropped.
        compose.onAllNodesWithText("原木抽纸").assertCountEquals(0)
        compose.onNodeWithText("赣南脐橙").assertExists()
    }
}
