/*
 * Checks the after-sale detail page for a finished refund and for an unknown id. The number is
 * read first through the API, so the page's text and the clipboard can be compared with it.
 */
package cn.cynetro.tenyear.aftersale

import android.content.ClipboardManager
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import cn.cynetro.tenyear.ui.navigation.Routes
import org.junit.Test

class AftersaleDetailTest : AftersaleAppTest() {
    /** The seeded finished refund of user 1 (after-sale 3, order 6). */
    @Test
    fun detailShowsProgressNewestFirstAndCopiesTheNumber() {
        // Fetched as user 1 through the API before launch, so the number doesn't have to be known
        // in advance.
        val number = call(loginAs("13800000001")) { aftersaleDetail(aftersaleId = 3) }!!.aftersaleNo!!
        open(Routes.AFTERSALE_DETAIL, "aftersaleId" to 3)
        waitForText("售后详情")
        waitForText("退款完成")
        val done = compose.onNodeWithText("退款完成").fetchSemanticsNode().boundsInRoot.top
        val applied = compose.onNodeWithText("提交申请").fetchSemanticsNode().boundsInRoot.top
        // A smaller top means higher on screen, so the finished step lies above the submitted one.
        assertTrue("newest step first", done < applied)
        for (text in listOf("已完成", "仅退款", "未收到货 - 快递丢件", "申请数量")) waitForText(text)
        compose.onNodeWithText(number).assertExists()
        // Takes the first of the copy controls, which copies the after-sale number.
        compose.onAllNodesWithContentDescription("复制")[0].performClick()
        waitForToast("已复制")
        // Reads the clipboard through ClipboardManager to check what the copy put there.
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals(number, clip.toString())
    }

    @Test
    fun unknownAftersaleShowsTheErrorWithRetry() {
        loginAs("13800000001")
        // No after-sale has id 99999, so the page shows the back end's error and a retry button.
        open(Routes.AFTERSALE_DETAIL, "aftersaleId" to 99999)
        waitForText("售后单不存在")
        compose.onNodeWithText("重试").assertExists()
    }
}
