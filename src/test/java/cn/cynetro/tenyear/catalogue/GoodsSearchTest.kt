/*
 * Drives goods search through the UI and checks four things. An empty search is refused. A result
 * opens either the report form or the detail. The keyword stays in the history that AppPrefs
 * keeps. A next-page answer for an old keyword is not appended after a new search. History is
 * cleared through AppPrefs first so keywords from an earlier test cannot show.
 */
package cn.cynetro.tenyear.catalogue

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.session.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class GoodsSearchTest : CatalogueTest() {
    @Test
    fun searchKeepsHistoryAndOpensDetailOrReportForm() {
        AppPrefs(context).clearGoodsSearchHistory()
        start()
        click("搜索商品")
        // Searching with the field empty must only show a toast.
        click("搜索")
        waitForToast("请输入搜索关键词")
        compose.onNode(hasSetTextAction()).performTextInput("大米")
        click("搜索")
        // The first "立即报单" belongs to the rice result, goods 3.
        click("立即报单")
        val args = waitForRoute("report_order")
        assertEquals("normal", args.getString("mode"))
        assertEquals(3, args.getInt("goodsId"))
        back()
        click("五常稻花香大米")
        assertEquals(3, waitForRoute("goods_detail").getInt("goodsId"))
        back()
        // Clearing the field brings back the history view with the keyword just searched.
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("搜索历史")
        compose.onNodeWithText("大米").assertExists()
        // Waiting on AppPrefs shows the delete was saved before checking that the header is gone.
        compose.onNodeWithContentDescription("删除").performClick()
        compose.waitUntil { AppPrefs(context).getGoodsSearchHistory().isEmpty() }
        compose.onNodeWithText("搜索历史").assertDoesNotExist()
    }

    /** A next page of the previous keyword that answers after a new search is not appended to its results. */
    @Test
    @Config(qualifiers = "w411dp-h640dp") // on the taller screen page 2 is asked for as soon as page 1 shows, before the test holds it back
    fun aLateNextPageOfAnEarlierSearchIsNotAppended() {
        // Twelve goods match the keyword, so the results span more than one page.
        addGoods(12, 93, "翻页好物")
        start()
        click("搜索商品")
        compose.onNode(hasSetTextAction()).performTextInput("翻页好物")
        click("搜索")
        waitForText("翻页好物1")
        waitForNetworkIdle()
        // From here every goods/list answer waits 3 s, so page 2 is still pending when the new
        // search starts.
        TestBackend.control("POST", "delay?path=goods/list&ms=3000")
        // Scrolling near the end asks for page 2 of the old keyword.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        compose.onNode(hasSetTextAction()).performTextReplacement("大米")
        click("搜索")
        waitForText("五常稻花香大米")
        waitForNetworkIdle()
        // Once every answer has arrived, page 2's items were not added to the rice results.
        compose.onAllNodesWithText("翻页好物11").assertCountEquals(0)
    }
}
